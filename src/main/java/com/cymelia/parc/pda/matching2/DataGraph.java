/*
 * Holds the parts of one data graph (lines, blobs, chains, paths, pending points and markers) and
 * a bounding box built from the line and blob boxes. translate shifts every part, moves flagged
 * pending points that are not hidden, then recomputes the box; compareByCount orders graphs by
 * lines plus blobs. The constructor and translate also read and change the shared
 * RuntimeState.toggled and MatchSegment.count. Two 5×5 relation tables and a label table are built
 * when the class loads.
 */
package com.cymelia.parc.pda.matching2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.control.RuntimeState;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.DefaultBuffers;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.PyramidBuffers;
import com.cymelia.parc.pda.matching2.markers.Flagged;
import com.cymelia.parc.pda.matching2.markers.Indexed;
import com.cymelia.parc.pda.matching2.markers.Labelled;
import com.cymelia.parc.pda.matching2.markers.Ranked;
import com.cymelia.parc.pda.matching2.markers.Scored;
import com.cymelia.parc.pda.matching2.markers.Tagged;
import com.cymelia.parc.pda.matching2.markers.Valued;

import java.io.Serializable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject implements BoundsHolder, Clusterable, Flagged, Tagged, Ranked, Labelled, Scored, Valued, Indexed, Serializable {

    static boolean tracing = false;

    public int revision;
    GraphLink startLink;
    GraphLink endLink;
    boolean modified;
    Vector lines;
    Vector blobs;
    Vector elements;
    Vector chains;
    Vector paths;
    /**
     * Transient fields are not serialized and come back null after deserialization, which is why
     * translate checks pending for null.
     */
    transient Vector pending;
    Vector markers;
    transient VectorHolder cache;

    public int depth;

    public int generation;

    DataGraph parent;

    public static transient PyramidBuffers poseTransform = DefaultBuffers.INSTANCE;

    // -- methods ----------------------------

    public DataGraph() {
        super();
        startLink = new GraphLink(this);
        endLink = new GraphLink(this);
        revision = 0;
        modified = false;

        lines = new Vector();
        blobs = new Vector();
        elements = new Vector();
        chains = new Vector();
        paths = new Vector();
        pending = new Vector();
        markers = new Vector();

        depth = 0;
        generation = 0;
        parent = null;

        // Each construction while MatchSegment.count is non-zero flips RuntimeState.toggled, which
        // translate reads.
        if (MatchSegment.count != 0) {
            RuntimeState.toggled = !RuntimeState.toggled;
        }
    }

    public Vector getElements() {
        return elements;
    }

    public Vector getLines() {
        return lines;
    }

    public Vector getBlobs() {
        return blobs;
    }


    // -- index ordering ------------------------------------------------------


    public static final DataGraphComparator SIZE_ORDER = new DataGraphComparator();

    /**
     * Null when no cache is attached.
     */
    public Vector getCachedVector() {
        if ((cache != null)) {
            return cache.items;
        } else {
            return null;
        }
    }

    public Vector getMarkers() {
        return markers;
    }

    /**
     * 3 lines and 2 blobs against 4 lines and no blobs compares 5 with 4 and gives 1.
     */
    public int compareByCount(DataGraph h1) {

        int f1 = lines.size() + blobs.size();
        int f2 = h1.lines.size() + h1.blobs.size();

        return (f1 > f2) ? 1 : ((f1 < f2) ? -1 : 0);
    }

    protected BoundingBoxDelegate bounds = new BoundingBoxDelegate();

    /**
     * Start at -1 and serve as a point-sized box while the graph has no lines or blobs;
     * updateBounds sets them to the union's left and top.
     */
    public float minX = -1.0f;
    public float minY = -1.0f;

    private void updateBounds() {
        // Includes lines and blobs
        DList b = new DList();
        if ((lines != null)) {
            for (int i = 0, li = lines.size(); i < li; ++i) {
                b.add(((Line) lines.elementAt(i)).getBoundingBox());
            }
        }
        if ((blobs != null)) {
            for (int i = 0, li = blobs.size(); i < li; ++i) {
                b.add(((Blob) blobs.elementAt(i)).getBoundingBox());
            }
        }
        // With no boxes, the box collapses to the point (minX, minY).
        if (b.isEmpty()) {
            setLeft(minX);
            setTop(minY);
            setRight(minX);
            setBottom(minY);
            return;
        }
        // The union object replaces the delegate, so earlier references to the old bounds go
        // stale.
        bounds = BoundingBoxDelegate.union(b);
        minX = red();
        minY = green();
    }

    public float red() {
        return bounds.red();
    }

    public void setLeft(float newLeft) {
        bounds.setLeft(newLeft);
    }

    public float green() {
        return bounds.green();
    }

    public void setTop(float newTop) {
        bounds.setTop(newTop);
    }

    public float blue() {
        return bounds.blue();
    }

    public void setRight(float newRight) {
        bounds.setRight(newRight);
    }

    public float alpha() {
        return bounds.alpha();
    }

    public void setBottom(float newBottom) {
        bounds.setBottom(newBottom);
    }

    public BoundingBoxDelegate getBoundingBox() {
        return bounds;
    }

    public float measure(int attrName, int dimensions) {
        return bounds.measure(attrName, dimensions);
    }

    public float getWidth() {
        return bounds.getWidth();
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public void translate(float dX, float dY) {
        // Shifted first, so an empty graph's point box moves when updateBounds runs.
        minX = minX + dX;
        minY = minY + dY;
        GeometryDataObject.translateAll(lines, dX, dY);
        GeometryDataObject.translateAll(blobs, dX, dY);
        if ((chains != null)) {
            GeometryDataObject.translateAll(chains, dX, dY);
        }
        if ((paths != null)) {
            GeometryDataObject.translateAll(paths, dX, dY);
        }
        if ((pending != null)) {
            for (int i = 0, li = pending.size(); i < li; ++i) {
                MatchPoint t2 = (MatchPoint) pending.elementAt(i);
                // Only flagged pending points that are not hidden get the shift.
                if (((t2.isFlagged()) && (!t2.isHidden()))) {
                    t2.addPoint(dX, dY);
                }
            }
        }
        // The box is recomputed from the moved lines and blobs; chains, paths and pending points
        // do not enter it.
        updateBounds();
        if (RuntimeState.toggled) {
            MatchSegment.count = MatchSegment.count + 1;
        }
    }


    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        int sl = cs.length;
        int i = 0;
        do {
            char c = cs[i];
            // Each character is XORed with one of five fixed keys picked by its position modulo 5.
            switch(i%5) {
              case 0  :
                c ^= 5; break;
              case 1  :
                c ^= 34; break;
              case 2  :
                c ^= 112; break;
              case 3  :
                c ^= 69; break;
              default :
                c ^= 14; break;
            }
            cs[i] = c;
            i++;
        } while (i < sl);
        return new String(cs);
    }

    public static final String[] labelTable = new String[] {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString("")
    };


    /**
     * Row and column 0 stay zero. relationTable is symmetric, so [1][3] and [3][1] are both 2,
     * while relationTableAlt keeps the lower diagonal values and gives each swapped pair its own
     * value: [3][1] is 11.
     */
    static byte[][] relationTable;
    static byte[][] relationTableAlt;
    static {
        byte[][] t_ = new byte[][]{new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}};
        t_[1][1] = 1;
        t_[1][3] = 2;
        t_[3][1] = 2;
        t_[1][2] = 3;
        t_[2][1] = 3;
        t_[3][3] = 4;
        t_[3][2] = 5;
        t_[2][3] = 5;
        t_[2][2] = 6;
        t_[1][4] = 7;
        t_[4][1] = 7;
        t_[3][4] = 8;
        t_[4][3] = 8;
        t_[2][4] = 9;
        t_[4][2] = 9;
        t_[4][4] = 10;
        relationTable = t_;
        byte[][] t2_ = new byte[][]{new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}, new byte[]{0, 0, 0, 0, 0}};
        t2_[1][1] = 1;
        t2_[1][3] = 2;
        t2_[3][1] = 11;
        t2_[1][2] = 3;
        t2_[2][1] = 12;
        t2_[3][3] = 4;
        t2_[3][2] = 5;
        t2_[2][3] = 13;
        t2_[2][2] = 6;
        t2_[1][4] = 7;
        t2_[4][1] = 14;
        t2_[3][4] = 8;
        t2_[4][3] = 15;
        t2_[2][4] = 9;
        t2_[4][2] = 16;
        t2_[4][4] = 10;
        relationTableAlt = t2_;
    }


}
