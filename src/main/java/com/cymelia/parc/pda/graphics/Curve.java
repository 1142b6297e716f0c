/*
 * Adds a curve element level between callers and Polyline, which holds the style, the coordinate
 * list and the group content. Load and parse step into a required child element and pass it to
 * Polyline. Parse also passes on the original element as the outer one when none was given. Write
 * creates the curve element under the parent and lets Polyline write inside it one level deeper.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for curve objects.
 * 
 */

public class Curve extends Polyline {

    static final long serialVersionUID = -3083053207928350319L;

    public Curve() {
        super();
    }

    public Curve(Element e, TypeRegistry r) throws NodeException {
        super();
        parse(e, null, r);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode17(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        Element cv = XmlParsing.getChild(e, decode17(""), true);
        // The child cv becomes the element Polyline reads its style and coordinates from, while
        // the outer element is passed on unchanged.
        super.parse(cv, (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode17(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode17(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 116
                    : 29 : 40 : 123 : 27));
            j++;
        } while (j < len);
        return new String(c);
    }
}
