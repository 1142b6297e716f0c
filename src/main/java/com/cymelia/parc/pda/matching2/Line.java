/*
 * Represents a line segment made of a start point, an ordered run of inner vertices and an end
 * point, on top of the segment behaviour of MatchSegment. Its length comes from the base segment
 * and drives compareByLength. getSegments assembles the full point list once and reuses it, and
 * translate moves both the base segment and the inner vertices.
 */
package com.cymelia.parc.pda.matching2;

import app.codec.ImageUtils;
import app.codec.Logger;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.layout.Appearance;

import java.io.Serializable;
import java.util.Vector;

public class Line extends MatchSegment implements BoundsHolder, Serializable, Appearance {
    private Spine spine;
    private int index;
    private Vector vertices;
    private boolean closed;

    public static final LineComparator LENGTH_ORDER = new LineComparator();

    public float getLineLength() {
        return super.getBaseLength();
    }

    public float getBaseLength() {
        return super.getBaseLength();
    }

    /**
     * Gives the sign of this length minus the other: 3.0 against 5.0 yields -1, 5.0 against 3.0
     * yields 1, and equal lengths yield 0, as does a NaN on either side because both tests fail.
     */
    public int compareByLength(Line l2) {

        float l1 = getLineLength();
        float l2f = l2.getLineLength();

        return (l1 > l2f) ? 1 : ((l1 < l2f) ? -1 : 0);
    }


    /**
     * Returns all of the points of this line: its start point, its vertices
     * and its end point.
     * <p/>
     * The result is cached; do not modify it.
     */
    private Vector cachedPoints;

    /**
     * Built on the first call as start, then every inner vertex in order, then end, and returned
     * unchanged afterwards, so later changes to the vertices vector are not picked up.
     */
    public Vector getSegments() {
        if ((cachedPoints == null)) {
            Vector v = new Vector();
            v.addElement(start);
            ImageUtils.appendElements(v, vertices);
            v.addElement(end);
            cachedPoints = v;
        } else {
            return cachedPoints;
        }

        return cachedPoints;
    }

    /**
     * Without a spine this is never a loop. Otherwise the start junction must list exactly two
     * curve entries that are the same object, meaning one curve leaves and returns there, and that
     * curve must hold more than one point.
     */
    public boolean isLoop() {

        if (spine == null) {
            return false;
        }
        DList b = spine.getStartJunction().getCurves();
        return b.size() == 2 && b.at(0) == b.at(1) && ((CurveArray) b.at(0)).getPointCount() > 1;
    }


    // -- mutators ----------------------------

    public void translate(float x, float y) {
        // The base segment moves its own ends first, and the inner vertices are then shifted by
        // the same offset so the whole line keeps its shape.
        super.translate(x, y);
        GeometryDataObject.translateAll(vertices, x, y);
    }

    // -- debug ----------------------------

    public void printState() {

        Logger.logMessage(new StringBuffer(decodeString("")).append(getStartX()).append("").append(getStartY()).append(decodeString("")).append(getEndX()).append("").append(getEndY()).toString());
    }

    // -- accessors ----------------------------

    public final byte mode() {
        return 2;
    }

    public final int getSerialNumber() {
        return serialNumber;
    }

    public final int getIndex() {
        return index;
    }

    public final boolean isClosed() {
        return closed;
    }


    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        int sl = cs.length;
        int i = 0;
        do {
            char c = cs[i];
            switch(i%5) {
              case 0  :
                c ^= 53; break;
              case 1  :
                c ^= 25; break;
              case 2  :
                c ^= 43; break;
              case 3  :
                c ^= 98; break;
              default :
                c ^= 53; break;
            }
            cs[i] = c;
            i++;
        } while (i < sl);
        return new String(cs);
    }
}
