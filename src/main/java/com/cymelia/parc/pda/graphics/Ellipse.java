/*
 * Holds two ellipse radii on top of GroupNode content. Only parse assigns the radii: it reads them
 * as required numeric attributes of the element it is given, then passes a required child element
 * to GroupNode. Load does not touch the radii. Write puts both radii as attributes on a new
 * element, appends it under the parent, and lets GroupNode write inside it, so the layout matches
 * what parse expects. The class is abstract, so concrete ellipse types supply the constructors.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for ellipse objects.
 * 
 */

public abstract class Ellipse extends GroupNode {
    /**
     * The radii stay -1 until parse runs; load and construction leave them at that value.
     */
    protected double radiusX = -1;
    protected double radiusY = -1;
    static final long serialVersionUID = 1066058966475701496L;

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode2(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        // The radii come from attributes of e itself, not from the child handed to GroupNode;
        // write puts them on the same level, the element it creates.
        radiusX = XmlParsing.getDouble(e, decode2(""), true);
        radiusY = XmlParsing.getDouble(e, decode2(""), true);
        Element figure = XmlParsing.getChild(e, decode2(""), true);

        super.parse(figure, (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element vs = new ElementImpl(doc, decode2(""));
        parent.appendChild(vs);
        vs.setAttribute(decode2(""), Double.toString(radiusX));
        vs.setAttribute(decode2(""), Double.toString(radiusY));
        super.write(doc, vs, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode2(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 79
                    : 95 : 53 : 46 : 27));
            j++;
        } while (j < len);
        return new String(c);
    }
}
