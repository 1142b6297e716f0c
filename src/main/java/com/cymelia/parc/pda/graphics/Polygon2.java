/*
 * Adds a polygon element level on top of Polyline, so a polygon is read and written like a
 * polyline inside one more wrapper element. Load and parse step into a required child and pass it
 * down, with the original element as the outer one unless one was given. Write appends the polygon
 * element under the parent and has Polyline write inside it one level deeper.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for polygon objects.
 * 
 */

public class Polygon2 extends Polyline {
    static final long serialVersionUID = 1840703051063525994L;

    public Polygon2() {
        super();
    }

    public Polygon2(Element e, TypeRegistry tr) throws NodeException {
        super();
        // A null second argument makes e the outer element for every superclass level.
        parse(e, null, tr);
    }

    @Override
    public void load(Element e, TypeRegistry tr) throws NodeException {
        super.load(XmlParsing.getChild(e, decode20(""), true), tr);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry tr) throws NodeException {
        super.parse(XmlParsing.getChild(e, decode20(""), true), (n == null) ? e : n, tr);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode20(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode20(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 78
                    : 42 : 111 : 6 : 72));
            j++;
        } while (j < len);
        return new String(c);
    }
}
