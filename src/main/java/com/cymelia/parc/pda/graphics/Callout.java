/*
 * Adds a callout element level on top of Annotation, so reading steps down two levels: first
 * Callout's required child, then Annotation's child inside it. The element first passed to parse
 * keeps being passed on as the outer one, because after the first level n is no longer null. Write
 * works the other way round: Callout's element holds Annotation's element, which holds the group
 * content, and each level adds one to the depth.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for callout objects.
 * 
 */

public class Callout extends Annotation {

    static final long serialVersionUID = 7068526250359601337L;

    public Callout() {
        super();
    }

    public Callout(Element e, TypeRegistry r) throws NodeException {
        super();
        // Starts the chain with null so that e, the callout-level element, becomes the outer
        // element for every superclass level.
        parse(e, null, r);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode22(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        super.parse(XmlParsing.getChild(e, decode22(""), true), (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode22(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode22(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 40
                    : 3 : 20 : 53 : 63));
            j++;
        } while (j < len);
        return new String(c);
    }
}
