/*
 * Wraps one Edge, Line or Blob and describes it by its endpoints and interior vertices, and splits
 * it into child pairs between consecutive points. The constructor throws for any other geometry.
 * getPointSet turns the vertices into an ordered list of point indices and caches it; the index
 * lookups, the overlap tests, equals and hashCode all read that list. getSegments builds the child
 * pairs and caches them. Children share the parent's geometry and interior vector and point back
 * through parent. Bounds are filled into boundsDelegate on the first read and taken from the
 * geometry when one is set.
 */
package com.cymelia.parc.pda.matching;

import Maps.GeoMath;

import app.codec.AppException;
import app.codec.ImageUtils;
import app.codec.IntVector;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.Logger;

import java.io.Serializable;
import java.util.Vector;

public class EndPair extends GeometryDataObject implements BoundsHolder, Serializable {
    public GeometryDataObject geometry; // Edge, Line or Blob
    public Vertex startEndpoint;
    public Vertex endEndpoint;
    /**
     * Holds the children vector of the Line or Blob by reference, not a copy, so later changes to
     * that vector show up here too.
     */
    public Vector interiorPoints = null; // Vector<Vertex>
    public byte startKind;
    public byte endKind;
    public String label = "";
    public EndPair parent; // the EndPair this one was split from
    public boolean hasSplits = false;
    /**
     * Filled on the first getSegments call and never rebuilt, so interior changes made afterwards
     * are not reflected.
     */
    private Vector segments = null; // cached result of getSegments()
    int[] ordinals = null;
    /**
     * Cached by getPointSet and never cleared, so the point list stays as it was on the first
     * call.
     */
    IntVector pointSet = null;  // this EndPair as a list of indices
    boolean boundsComputed = false;
    protected BoundingBoxDelegate boundsDelegate = new BoundingBoxDelegate();
    /**
     * Endpoints come from a Segment; a Line also supplies its children as interior points. A Blob
     * has no endpoints, only children, and an empty or null child list is logged rather than
     * rejected.
     */
    public EndPair(GeometryDataObject object) {
        this.geometry = object;
        checkGeometry(object);
        if (object instanceof Segment) {
            startEndpoint = ((Segment) object).start;
            endEndpoint = ((Segment) object).end;
            // Stops here for a Segment that is not a Line (such as an Edge), so interiorPoints
            // stays null.
            if (!(object instanceof Line))
                return;
            interiorPoints = ((Line) object).children;
            if (!Segment.unrolled)
                return;
        }

        if (object instanceof Blob) {
            interiorPoints = ((Blob) object).children;
            if (interiorPoints == null || interiorPoints.size() == 0) {
                Logger.log(unscramble(""));
            }
        }
    }
    /**
     * The child takes the parent's whole interior vector, not just the points between start and
     * end. Its point set is therefore start, every parent interior point, then end. hasSplits,
     * segments and ordinals start unset.
     */
    public EndPair(EndPair parent, Vertex start, Vertex end) {
        this.geometry = parent.geometry;
        this.startEndpoint = start;
        this.endEndpoint = end;
        this.startKind = parent.startKind;
        this.endKind = parent.endKind;
        this.label = parent.label;
        this.interiorPoints = parent.interiorPoints;
        this.parent = parent;
    }

    void checkGeometry(GeometryDataObject geometry) {
        if (!(geometry instanceof Edge)
                && !(geometry instanceof Line)
                && !(geometry instanceof Blob))
            throw new AppException(unscramble(""));
    }
    /**
     * Falls back to the first point-set entry for pairs without a start vertex, such as Blobs; it
     * throws when that list is empty as well.
     */
    public int getStartIndex() {
        if (startEndpoint != null)
            return startEndpoint.index;
        else if (getPointSet().size() != 0)
            return getPointSet().elementAt(0);
        throw new RuntimeException(unscramble(""));
    }

    /**
     * Mirrors getStartIndex, falling back to the last entry of the point set.
     */
    public int getEndIndex() {
        if (endEndpoint != null)
            return endEndpoint.index;
        int limit;
        if ((limit = getPointSet().size()) != 0)
            return getPointSet().elementAt(limit - 1);
        throw new RuntimeException(unscramble(""));
    }

    /**
     * Builds the list in the order start, interior in vector order, then end. For example, start
     * 3, interior 5 and 8, and end 9 give [3,5,8,9].
     */
    public IntVector getPointSet() {
        if (pointSet != null)
            return pointSet;
        IntVector result = new IntVector();
        if (startEndpoint != null)
            result.addElement(startEndpoint.index);
        if (interiorPoints != null) {
            int limit = interiorPoints.size();
            int index = 0;
            // When Segment.unrolled is false, the flag makes this an ordinary loop: the bound is
            // checked before each element is read.
            boolean more = !Segment.unrolled;
            for (; ;) {
                if (more) {
                    if (index >= limit)
                        break;
                    more = false;
                } else {
                    result.addElement(((Vertex) interiorPoints.elementAt(index)).index);
                    ++index;
                    more = true;
                }
            }
        }
        if (endEndpoint != null)
            result.addElement(endEndpoint.index);
        pointSet = result;
        return result;
    }

    /**
     * Takes each index in the other pair's point set and looks it up in this pair's set with
     * indexOf, returning true on the first hit. The cost is proportional to the product of the two
     * sizes.
     */
    public boolean sharesPoint(EndPair object) {
        boolean listLoop = Segment.unrolled;
        IntVector other = object.getPointSet();
        IntVector mine = getPointSet();
        int limit = other.size();
        int index = 0;
        boolean more = !listLoop;
        for (; ;) {
            int probe;
            if (more) {
                if (index < limit) {
                    more = false;
                    continue;
                }
                probe = 0;
                if (!listLoop)
                    return false;
            } else
                probe = mine.indexOf(other.elementAt(index));
            if (probe != -1)
                return true;
            ++index;
            more = true;
        }
    }

    /**
     * Returns a position in the point set, not a point index. With [3,5,8,9], index 5 sits at
     * position 1, so the result is 2. The result equals the list size for the last point, and an
     * absent index throws.
     */
    public int getIndexAfter(int index) {
        int where = getPointSet().indexOf(index);
        if (where != -1)
            return 1 + where;
        throw new AppException(unscramble(""));
    }

    public boolean containsPoint(int index) {
        IntVector pointSet = getPointSet();
        int result = pointSet.indexOf(index);
        if (result == -1)
            return false;
        return true;
    }

    /**
     * Only Line and Blob results are cached. Any other geometry gets a new empty array on every
     * call. getSegments can preset this field on child pairs.
     */
    public int[] getOrdinals() {
        if (ordinals != null)
            return ordinals;

        if (geometry instanceof Line)
            return ordinals = ImageUtils.toIntArray(((Line) geometry).getPixelSet());
        if (geometry instanceof Blob)
            return ordinals = ImageUtils.toIntArray(((Blob) geometry).getIndexBits());
        return new int[0];
    }
    public int getCount() {
        if (geometry instanceof Segment)
            return ((Segment) geometry).level;
        return ((Blob) geometry).index;
    }
    public int getX() {
        if (geometry instanceof Edge)
            return ((Edge) geometry).sortKeyStart;
        throw new AppException(unscramble(""));
    }
    public int getY() {
        if (geometry instanceof Edge)
            return ((Edge) geometry).sortKeyEnd;
        throw new AppException(unscramble(""));
    }
    /**
     * Straight-line distance between the two endpoints, unlike getLength, which asks the geometry
     * and so follows its full path.
     */
    public float getDistance() {
        return GeometryUtils.distance(startEndpoint, endEndpoint);
    }
    public float getLength() {
        if (geometry instanceof Line)
            return ((Line) geometry).getLength2();
        if (geometry instanceof Edge)
            return ((Edge) geometry).getLength();
        if (geometry instanceof Blob)
            return ((Blob) geometry).getTotalLength();
        throw new AppException(unscramble(""));
    }
    /**
     * A Line reports its cost field as thickness; every other geometry reports zero.
     */
    public float getThickness() {
        if (geometry instanceof Line)
            return ((Line) geometry).cost;
        return 0.0F;
    }
    public Line getLine() {
        if (geometry instanceof Line)
            return (Line) geometry;
        throw new AppException(unscramble(""));
    }
    public Blob getBlob() {
        if (geometry instanceof Blob)
            return (Blob) geometry;
        throw new AppException(unscramble(""));
    }
    public boolean isLine() {
        return geometry instanceof Line;
    }
    public boolean isBlob() {
        return geometry instanceof Blob;
    }
    /**
     * Concatenates each pair's getSegments result in input order. Every element must be an
     * EndPair, and each call fills that pair's segments cache.
     */
    public static Vector collectSegments(Vector objects) {
        boolean listLoop = Segment.unrolled;
        Vector result = new Vector();
        int limit = objects.size();
        int index = 0;
        boolean more = !listLoop;
        for (; ; ) {
            Object object;
            if (more) {
                if (index < limit) {
                    more = false;
                    continue;
                }
                object = result;
                if (!listLoop)
                    return (Vector) object;
            } else
                object = objects.elementAt(index);
            ImageUtils.appendElements(result, ((EndPair) object).getSegments());
            ++index;
            more = true;
        }
    }

    /**
     * Splits the pair into children, one for each consecutive pair of points. A pair with nothing
     * to split yields a list holding only itself.
     */
    public Vector getSegments() {
        boolean listLoop = Segment.unrolled;
        if (segments != null) {
            return segments;
        }
        segments = new Vector();
        // There is nothing to split when there are no interior points. A Blob-like pair (no
        // endpoints, at most two interior points) is also left whole.
        if (interiorPoints == null
                || interiorPoints.size() == 0
                || (startEndpoint == null
                && endEndpoint == null
                && interiorPoints.size() <= 2)
                ) {
            // Marks the pair as its own root, so consumers can reach a parent from every entry in
            // the list.
            parent = this;
            segments.addElement(this);
            if (!listLoop)
                return segments;
        }
        Vector points;
        // With hasSplits, both endpoints are added around a copy of the interior, so the children
        // also cover start to first interior point and last interior point to end. Copying keeps
        // the shared interior vector unchanged. Without hasSplits only interior points are paired.
        if (hasSplits) {
            points = (Vector) interiorPoints.clone();
            if (startEndpoint != null)
                points.insertElementAt(startEndpoint, 0);
            if (endEndpoint != null) {
                points.addElement(endEndpoint);
                if (listLoop)
                    points = interiorPoints;
            }
        } else
            points = interiorPoints;
        // n points give n-1 children. For example, start A, interior B and C, and end D give
        // points A,B,C,D, last 3, and children AB, BC and CD.
        int last = points.size() - 1;

        // one EndPair per consecutive pair of points
        int index = 0;
        boolean more = !listLoop;
        for (; ;) {
            Object object;
            if (more) {
                if (index < last) {
                    more = false;
                    continue;
                }
                object = this;
                if (!listLoop) {
                    // A split pair appends itself after its children. getSegmentCount relies on
                    // this trailing entry when it subtracts one.
                    if (((EndPair) object).hasSplits) {
                        parent = this;
                        segments.addElement(this);
                    }
                    break;
                }
            } else
                object = points.elementAt(index);
            Vertex p1 = (Vertex) object;
            Vertex p2 = (Vertex) points.elementAt(index + 1);
            // A null vertex anywhere in the list aborts the split with an exception.
            if (p1 == null || p2 == null)
                throw new AppException(unscramble(""));
            EndPair nextPair = new EndPair(this, p1, p2);
            // The child's pixels come from the start vertex's own line rather than the shared
            // geometry.
            if (p1.line != null)
                nextPair.ordinals = ImageUtils.toIntArray(p1.line.getPixelSet());
            segments.addElement(nextPair);
            ++index;
            more = true;
        }

        return segments;
    }

    /**
     * Reports 1 before getSegments has run or when the list holds a single entry. Otherwise it
     * drops one entry to discount the trailing self. For example, AB, BC, CD plus self gives 4 - 1
     * = 3.
     */
    public int getSegmentCount() {
        if (segments == null)
            return 1;
        int x = segments.size();
        if (x == 1)
            return 1;
        return x - 1;
    }

    /**
     * Start, end and interior must each be null on both sides or set on both sides. Then the
     * endpoint indices must match. Interior lists are compared by size plus containsAll, so their
     * order is ignored.
     */
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof EndPair))
            return false;
        EndPair endPair = (EndPair) object;
        if ((startEndpoint == null
                && endPair.startEndpoint != null)
                || (startEndpoint != null
                && endPair.startEndpoint == null)
                )
            return false;

        if ((endEndpoint == null
                && endPair.endEndpoint != null)
                || (endEndpoint != null
                && endPair.endEndpoint == null)
                )
            return false;

        if ((interiorPoints == null
                && endPair.interiorPoints != null)
                || (interiorPoints != null
                && endPair.interiorPoints == null)
                )
            return false;
        return ((startEndpoint == null
                && endPair.startEndpoint == null)
                || endPair.getStartIndex() == this.getStartIndex()
        ) && ((endEndpoint == null
                && endPair.endEndpoint == null)
                || endPair.getEndIndex() == this.getEndIndex()
        ) && (
                (interiorPoints == null
                        && endPair.interiorPoints == null)
                        || (interiorPoints.size() == endPair.interiorPoints.size()
                        && this.interiorPoints.containsAll(endPair.interiorPoints)
                )
        );
    }
    /**
     * Places the start index above bit 15 and adds the end index. For example, start 2 and end 7
     * give 65536 + 7 = 65543. It throws like getStartIndex when there are no endpoints and no
     * points.
     */
    public int hashCode() {
        return (this.getStartIndex() << 15) + this.getEndIndex();
    }
    /**
     * The "min" getters read the start vertex and the "max" getters read the end vertex, so a min
     * may exceed its max. Blob-only pairs fall back to the Blob's bounds.
     */
    public int getMinX() {
        if (startEndpoint != null)
            return (int) startEndpoint.getX3();
        return (int) ((Blob) geometry).red();
    }
    public int getMinY() {
        if (startEndpoint != null)
            return (int) startEndpoint.getY3();
        return (int) ((Blob) geometry).green();
    }
    public int getMaxX() {
        if (endEndpoint != null)
            return (int) endEndpoint.getX3();
        return (int) ((Blob) geometry).blue();
    }
    public int getMaxY() {
        if (endEndpoint != null)
            return (int) endEndpoint.getY3();
        return (int) ((Blob) geometry).alpha();
    }
    /**
     * Passes start and end coordinates to GeoMath.angleFromPoints as two points.
     */
    public final int getBoundsKey() {
        return GeoMath.angleFromPoints(getMinX(), getMinY(), getMaxX(), getMaxY());
    }

    /**
     * Runs once, guarded by boundsComputed. With a geometry set, its four bounds are copied. Both
     * constructors set a geometry, so the endpoint fallback applies only when geometry is null.
     */
    public void computeBounds() {
        if (boundsComputed)
            return;
        if (geometry != null) {
            this.setLeft(((BoundsHolder) geometry).red());
            this.setTop(((BoundsHolder) geometry).green());
            this.setRight(((BoundsHolder) geometry).blue());
            this.setBottom(((BoundsHolder) geometry).alpha());
            boundsComputed = true;
            return;
        }
        int width = Integer.MAX_VALUE;
        int x = 0, y = 0;
        // Orders the coordinates, because start and end may be reversed. For example, start (10,4)
        // and end (2,9) give left 2, top 4, right 10 and bottom 9.
        int lx = Math.min(getMinX(), getMaxX()), hx = Math.max(getMinX(), getMaxX());
        int ly = Math.min(getMinY(), getMaxY()), hy = Math.max(getMinY(), getMaxY());
        this.setLeft(lx);
        this.setTop(ly);
        this.setRight(hx);
        this.setBottom(hy);
        boundsComputed = true;
    }
    /**
     * Each bound getter triggers computeBounds first, so any read fills the delegate.
     */
    public float red() {
        computeBounds();
        return boundsDelegate.red();
    }
    public void setLeft(float left) {
        boundsDelegate.setLeft(left);
    }
    public float green() {
        computeBounds();
        return boundsDelegate.green();
    }
    public void setTop(float top) {
        boundsDelegate.setTop(top);
    }
    public float blue() {
        computeBounds();
        return boundsDelegate.blue();
    }
    public void setRight(float right) {
        boundsDelegate.setRight(right);
    }
    public float alpha() {
        computeBounds();
        return boundsDelegate.alpha();
    }
    public void setBottom(float bottom) {
        boundsDelegate.setBottom(bottom);
    }
    public BoundingBoxDelegate getBoundingBox() {
        return boundsDelegate;
    }

    /**
     * Distance from (x,y) to its nearest point on the segment between the start and end
     * coordinates, clamped to the segment's ends.
     */
    public float measure(int x, int y) {
        Point result = new Point();
        Point target = new Point(x, y);
        GeometryUtils.clampToSegment(new Point(getMinX(), getMinY()), new Point(getMaxX(), getMaxY()), target,
                result);
        return GeometryUtils.distance(result, target);
    }
    /**
     * Shifts only the two endpoint vertices, so both must be non-null; interior vertices are not
     * moved.
     */
    public void addPoint(float dx, float dy) {
        startEndpoint.addPoint(dx, dy);
        endEndpoint.addPoint(dx, dy);
        computeBounds();
    }

    /**
     * Decodes a string that was XOR-ed with a repeating five-character key.
     */
    private static String unscramble(String arg0) {

        char[] array = arg0.toCharArray();
        int length = array.length;
        int pc = 0;
        boolean more = length > 1;
        for (; ;) {
            if (more) {
                if (pc >= length)
                    return new String(array);
                more = false;
                continue;
            }
            // Each character is XORed with the key character at pc % 5, so position 7 uses key
            // position 2. Applying the same routine again restores the input.
            array[pc] =
                    (char) (array[pc] ^ ("" +
                            (char) 74 +
                            (char) 40 +
                            (char) 91 +
                            (char) 12 +
                            (char) 39).charAt(pc % 5));
            ++pc;
            more = true;
        }

    }

}
