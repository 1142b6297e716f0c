/*
 * Adds a spline element level on top of Curve, so parsing steps down through spline, curve and
 * polyline elements before reaching GroupNode. Load and parse pass a required child down together
 * with the outer element. Write nests the spline element around what Curve writes, one level
 * deeper.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for spline objects.
 * 
 */

public class Spline extends Curve {

    static final long serialVersionUID = -2610309296634628559L;

    public Spline() {
        super();
    }

    public Spline(Element e, TypeRegistry r) throws NodeException {
        super();
        // A null second argument makes e the outer element for every superclass level.
        parse(e, null, r);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode18(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        Element sl = XmlParsing.getChild(e, decode18(""), true);
        super.parse(sl, (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode18(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode18(String s) {
        char c[] = s.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 77
                    : 6 : 62 : 7 : 28));
            j++;
        } while (j < len);
        return new String(c);
    }
}
