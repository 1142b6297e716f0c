/*
 * Turns a parsed curve into a straight segment given by its two end points and an angle. The
 * Element constructor parses through Curve and Polyline, keeps only the first and last coordinate
 * pairs, orders them, and works out the angle from them. Load, parse and write add a line element
 * level the same way the other wrappers do. The default constructor sets no points or angle.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.graphics.error.PlainNodeException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Wrapper for line objects.
 * 
 */

public class Line2 extends Curve {

    static final long serialVersionUID = -6242913188421028471L;

    /**
     * Angle of the line, from 0 up to PI.
     */
    protected double angle;

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public Line2() {
        super();
    }

    public Line2(Element e, TypeRegistry r) throws NodeException {
        super();
        // Parse has to run before the getters below, because they read the points array that
        // Polyline.parse fills.
        parse(e, null, r);
        int newPts[] = new int[4];
        int lastX = getStartX();
        int lastY = getStartY();
        int currX = getEndX();
        int currY = getEndY();

        // The first pair gets the larger y. When the y values are equal, it gets the smaller x, so
        // the second point is never below the first and never to its left on a tie. Example: start
        // (10,10), end (0,0) gives newPts {10,10,0,0}.
        if (lastY < currY) { // y-ordering
            newPts[0] = currX;
            newPts[1] = currY;
            newPts[2] = lastX;
            newPts[3] = lastY;
        } else if (lastY > currY) {
            newPts[0] = lastX;
            newPts[1] = lastY;
            newPts[2] = currX;
            newPts[3] = currY;
        } // x-ordering
        else if (lastX > currX) {
            newPts[0] = currX;
            newPts[1] = currY;
            newPts[2] = lastX;
            newPts[3] = lastY;
        } else {
            newPts[0] = lastX;
            newPts[1] = lastY;
            newPts[2] = currX;
            newPts[3] = currY;
        }
        // The cast makes this a floating-point division, so equal x values give an infinite ratio
        // and an angle of PI/2 rather than an exception. With the ordering above the numerator is
        // never negative. Example: {0,10,10,0} gives atan(10/10) = PI/4.
        double angle = Math.atan((double) (newPts[1] - newPts[3]) / (newPts[2] - newPts[0]));
        setAngle(angle);
        // A negative result, for example atan(10/-10) = -PI/4 from {10,10,0,0}, is moved to PI -
        // PI/4 = 3*PI/4, so the angle ends up from 0 up to PI.
        if (getAngle() < 0) {
            setAngle(Math.PI + getAngle());
        }
        // Replaces the whole parsed array, so any middle points of the curve are dropped and only
        // the two ordered end points are left.
        setPoints(newPts);
    }

    @Override
    public void load(Element e, TypeRegistry r) throws NodeException {
        super.load(XmlParsing.getChild(e, decode19(""), true), r);
    }

    @Override
    public void parse(Element e, Element n, TypeRegistry r) throws NodeException {
        super.parse(XmlParsing.getChild(e, decode19(""), true), (n == null) ? e : n, r);
    }

    @Override
    protected void write(DocumentImpl doc, Element parent, int depth) throws PlainNodeException {
        Element nd = new ElementImpl(doc, decode19(""));
        parent.appendChild(nd);
        super.write(doc, nd, depth + 1);
    }

    // decodes an encoded string constant
    private static String decode19(String string) {
        char c[] = string.toCharArray();
        int len = c.length;
        int j = 0;
        do {
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            c[j] = (char) (c[j] ^ ((j % 5 > 0) ? (j % 5 > 1) ? (j % 5 > 2) ? (j % 5 > 3) ? 80
                    : 127 : 70 : 120 : 107));
            j++;
        } while (j < len);
        return new String(c);
    }
}
