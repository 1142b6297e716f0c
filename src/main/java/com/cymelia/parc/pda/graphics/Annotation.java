/*
 * Wraps GroupNode content in one extra XML element for annotations. Both load and parse step into
 * a required child element before handing over to GroupNode. Parse also passes the element it was
 * given as the outer one, unless a caller already supplied one. Write appends a new element under
 * the parent and has GroupNode fill it at one greater depth.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for annotation objects.
 * 
 */

public class Annotation extends GroupNode {

    static final long serialVersionUID = -8542314089562981760L;

    public Annotation() {
        super();
    }

    public Annotation(Element e, TypeRegistry r) throws NodeException {
        super();
        // A null second argument makes parse pass e itself on as the outer element.
        parse(e, null, r);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode21(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        Element gp = XmlParsing.getChild(e, decode21(""), true);
        super.parse(gp, (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode21(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode21(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5,
            // so running the output through the same method gives back the input.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 93
                    : 49 : 105 : 119 : 125));
            j++;
        } while (j < len);
        return new String(c);
    }
}
