/*
 * Models a chain of integer points with a style node, optional start and end markers, and
 * GroupNode content. Parse fills the style and points and passes group content to GroupNode. Load
 * resolves the two markers through the TypeRegistry instead, and neither method sets both. Write
 * outputs the markers, the group content, the style and then the coordinate element with a count
 * attribute, in that order. The point getters expect points to hold x,y pairs.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for polyline objects.
 * 
 */

public class Polyline extends GroupNode {
    /**
     * The default constructor creates this. The Element constructor leaves it to parse, and write
     * calls it without a null check.
     */
    protected RufModeNode style;
    protected RufBoxNode startMarker;
    protected RufBoxNode endMarker;
    /**
     * Flat x,y list: {x0,y0,x1,y1,...}, so each point takes two entries.
     */
    protected int points[];

    static final long serialVersionUID = -5173143876642612545L;

    public Polyline() {
        super();
        style = new RufModeNode();
    }

    public Polyline(Element e, TypeRegistry r) throws NodeException {
        super();
        parse(e, null, r);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        // Both marker references are optional (false), so either can stay null; write then leaves
        // out the matching attribute.
        startMarker = (RufBoxNode) XmlParsing.getReference(e, decode16(""), false, r);
        endMarker = (RufBoxNode) XmlParsing.getReference(e, decode16(""), false, r);
        // style is not loaded here
        super.load(XmlParsing.getChild(e, decode16(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        Element box = XmlParsing.getChild(e, decode16(""), true);
        // A fresh style node is built from a required child each time, replacing the one the
        // default constructor created.
        style = new RufModeNode(box, r);

        Element poly = XmlParsing.getChild(e, decode16(""), true);
        String coords = XmlParsing.getTextNode(poly, 0, true);

        StringTokenizer st = new StringTokenizer(coords);
        int stcount = st.countTokens();
        // When the attribute is set, the token count must be 2 * (value + 1)
        if ((XmlParsing.getAttribute(poly, decode16(""), false).length() != 0)
                && (stcount != 2 * (1 + XmlParsing.getInt(poly, decode16(""), true)))) {
            throw new NodeException(decode16(""), poly);
        }
        points = new int[stcount];
        for (int i = 0; i < stcount; i++) {
            // A token that is not an integer throws NumberFormatException here, which is unchecked
            // and not wrapped in NodeException.
            points[i] = Integer.valueOf(st.nextToken()).intValue();
        }
        super.parse(XmlParsing.getChild(e, decode16(""), true), (n == null) ? e : n, r);
        // markers not parsed
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode16(""));
        parent.appendChild(nd);

        if (startMarker != null) {
            nd.setAttribute(decode16(""), startMarker.serialString());
        }
        if (endMarker != null) {
            nd.setAttribute(decode16(""), endMarker.serialString());
        }

        // Group content is written before the style, and both go before the coordinate element
        // inside nd.
        super.write(doc, nd, depth + 1);
        style.write(doc, nd, depth + 1);

        Element poly = new ElementImpl(doc, decode16(""));
        nd.appendChild(poly);
        String coords = "";
        // An odd count cannot form x,y pairs. The coordinate element is already appended at this
        // point but stays empty.
        if (points.length % 2 != 0) {
            throw new PlainNodeException(decode16(""));
        }
        poly.setAttribute(decode16(""), decode16(""));
        // The written count is points minus one, which matches the parse check. Example: 6 entries
        // give 6/2-1 = 2, and 2*(2+1) = 6 tokens when read back.
        poly.setAttribute(decode16(""), Integer.toString(points.length / 2 - 1));
        for (int i = 0; i < points.length; i++) {
            // insert a separator every 16 values
            if (i % 16 == 0 && i > 0) {
                coords += decode16("");
            }
            // Each value is followed by a space, so the text ends with a trailing space that the
            // whitespace tokenizer in parse ignores.
            coords += Integer.toString(points[i]) + " ";
        }
        XmlParsing.appendText(poly, coords);
    }

    // *******************************************************************
    // METHODS
    // *******************************************************************

    public void setPoints(int pts[]) {
        // The caller's array is kept, not copied, so later changes to it show up here. An
        // odd-length or empty array makes write or the getters fail.
        points = pts;
    }

    public int getStartX() {
        return points[0];
    }

    public int getEndX() {
        // The end point is the last x,y pair. A single point gives the same values as the start
        // getters.
        return points[points.length - 2];
    }

    public int getStartY() {
        return points[1];
    }

    public int getEndY() {
        return points[points.length - 1];
    }

    // decodes an encoded string constant
    private static String decode16(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 88
                    : 119 : 98 : 34 : 18));
            j++;
        } while (j < len);
        return new String(c);
    }
}
