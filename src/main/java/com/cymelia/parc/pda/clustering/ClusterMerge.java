/*
 * ClusterMerge records a candidate merge of two cluster nodes, which may be two bitmap objects, a
 * merge and a bitmap object, or two merges. It keeps the support-weighted center, the ridges not
 * shared by the two sides, the combined edge signals and a cost. Each constructor first calls
 * splitRidges to separate the ridges joining the two sides from all others. It then passes the
 * joining ridges to computeCost, which scores them and returns the edge signals through a two-slot
 * array. The static strictMode flag, read by every loop here, controls whether a loop's first step
 * skips the hasMoreElements test and whether matching continues after a hit.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;

import java.util.Enumeration;

/**
 * This class is used to track potential cluster memberships
 */
public class ClusterMerge extends RelatedToken implements ClusterNode,
        Locatable {

    /**
     * Value returned by computeCost; getRank returns it unchanged and getCost subtracts it from
     * the parent's rank.
     */
    float cost;
    boolean active = false;
    SupportL support;
    /**
     * The two merged nodes; getParent returns left and getChild returns right, so neither reads
     * the parent field below.
     */
    ClusterNode left, right;
    /**
     * Complementary ridges from splitRidges: those not running between the two merged sides, which
     * getNeighbors walks to find adjacent sites.
     */
    public transient DList ridges;
    /**
     * leftEdge holds signals[0], the combined unnormalized edge signal, and rightEdge holds
     * signals[1], its normalized form; merges built on top of this one read both.
     */
    public float[] leftEdge, rightEdge;
    float centerX, centerY;
    /**
     * Set by the merge-plus-bitmap constructor to the merge side whenever no shared ridges were
     * found.
     */
    public static ClusterMerge failedLeft;

    /**
     * Assigned only through setParent; getCost returns 0 while it is null.
     */
    ClusterNode parent = null;
    public static CappedCostComparator scorer = new CappedCostComparator();

    /**
     * Dispatches on the runtime type of b; any other ClusterNode is logged and yields null, so
     * callers must handle a null result.
     */
    public static ClusterMerge create(ClusterMerge a, ClusterNode b) {
        if (b instanceof ClusterMerge)
            return new ClusterMerge(a, (ClusterMerge) b);
        else if (b instanceof BitmapObject) {
            return new ClusterMerge(a, (BitmapObject) b);
        } else {
            com.cymelia.parc.pda.util.Logger
                    .log(decodeString("") + b.toString());
            return null;
        }
    }

    /**
     * Shared comparator that getSortedNodes uses to order the collected merges.
     */
    public static RankComparator ridgeComparator = new RankComparator();

    public ClusterMerge() {
    }

    public ClusterMerge(ClusterMerge a, ClusterMerge b) {
        // If either part of this merge is based on a larger support, we must
        // take that into account when equalizing center of mass
        float massA = (a.getSupportCount());
        float massB = (b.getSupportCount());
        // Weighting by support count keeps larger sides dominant, e.g. a with 3 supports at x=10
        // and b with 1 at x=2 gives (30+2)/4 = 8; the two counts must not sum to zero.
        centerX = (a.getX3() * massA + b.getX3() * massB) / (massA + massB);
        centerY = (a.getY3() * massA + b.getY3() * massB) / (massA + massB);

        // Slot 0 holds ridges between a and b, which feed the cost; slot 1 holds the rest, which
        // become this merge's own ridges.
        DList localEdges[] = splitRidges(a, a.getRidges(),
                b, b.getRidges());
        ridges = localEdges[1];

        float[][] signals = new float[2][];
        this.cost = computeCost(a, b, signals, localEdges[0]);
        leftEdge = signals[0];
        rightEdge = signals[1];

        this.left = a;
        this.right = b;
        // Support starts as a's list and takes in b's list, so getSupportCount reflects both sides
        // when this merge is later weighted.
        support = new SupportL(a.getSupportList(), true);
        support.mergeFrom(b.getSupportList());
    }

    public ClusterMerge(ClusterMerge t1, BitmapObject u1) {

        // Captures strictMode on entry; at the end, if Node2.toggled is set, the global flag
        // becomes the opposite of this captured value, changing behaviour for every later call.
        boolean compressed = strictMode;

        // the bitmap object adds a support of one
        float a = t1.getSupportCount();
        // Weights of 3 supports and 1 bitmap give a center three quarters of the way toward t1.
        float b = 1;

        centerX = (t1.getX3() * a + u1.getX3() * b) / (a + b);
        centerY = (t1.getY3() * a + u1.getY3() * b) / (a + b);

        DList[] localEdges = splitRidges(t1, t1.getRidges(),
                u1, u1.getSegments());
        ridges = localEdges[1];

        DList xOnlySegments = localEdges[0];

        float[][] signals = new float[2][];
        // With no shared ridge, t1 is recorded in failedLeft, the state is logged and TokenDisplay
        // commands are cleared, but the cost is still computed from the empty list.
        if (xOnlySegments.size() == 0) {
            failedLeft = t1;
            com.cymelia.parc.pda.util.Logger.log(decodeString("")
                    + t1.toString() + decodeString("") + t1.getParent().toString() + " "
                    + t1.getChild().toString() + decodeString("") + u1.toString());
            TokenDisplay.clearCommands();
        }
        this.cost = ClusterMerge.computeCost(t1, u1, signals, xOnlySegments);
        leftEdge = signals[0];
        rightEdge = signals[1];

        this.left = t1;
        this.right = u1;
        support = new SupportL(t1.getSupportList(), true);
        // The bitmap object itself becomes a single support entry.
        support.add((Object) u1);
        if (Node2.toggled)
            strictMode = !compressed;
    }

    public ClusterMerge(BitmapObject node1, BitmapObject node2) {

        // each bitmap object counts as a support of one
        float a = 1;
        float b = 1;

        // Equal weights make the center the midpoint, e.g. (4,6) and (8,2) give (6,4).
        centerX = (node1.getX3() * a + node2.getX3() * b) / (a + b);
        centerY = (node1.getY3() * a + node2.getY3() * b) / (a + b);

        DList[] localEdges = splitRidges(node1, node1
                .getSegments(), node2, node2.getSegments());
        ridges = localEdges[1];

        float[][] signals = new float[2][];
        this.cost = computeCost(node1, node2, signals, localEdges[0]);
        leftEdge = signals[0];
        rightEdge = signals[1];

        this.left = node1;
        this.right = node2;
        // Support is seeded with node1 and node2 is then added, giving a count of two.
        support = new SupportL(node1, true);
        support.add((Object) node2);
    }

    /**
     * Raw merge cost, which is what a child's getCost compares against.
     */
    public float getRank() {
        return cost;
    }

    public int getSupportCount() {
        return support.size();
    }

    public DList getSupportList() {
        return support.getItems();
    }

    public Enumeration getSupportElements() {
        return support.elements();
    }

    public ClusterNode getParent() {
        return left;
    }

    public ClusterNode getChild() {
        return right;
    }

    public void setParent(ClusterNode parent) {
        this.parent = parent;
    }

    /**
     * Does nothing here; notifyListeners calls it on each support element with this merge as
     * argument.
     */
    public void link(ClusterNode parent) {
    }

    /**
     * Computes the merge cost from the histogram of the shared ridges and
     * stores the combined edge signal and its normalized form in signals[0]
     * and signals[1].
     */
    public static float computeCost(BitmapObject objA, BitmapObject objB,
            float[][] signals, DList xEdges) {

        // Histogram of the ridges shared by both sides; t is a 50-slot buffer for its normalized
        // form.
        float[] distantEdges = VoronoiRidgeSegment.buildHistogram(xEdges);

        float[] l_yRidgeNorm = objA.getRidgeY();
        float[] r_yRidgeNorm = objB.getRidgeY();
        float[] t = new float[50];

        float cost = 0;

        // If normalizing fails, the cost becomes 1000000 unless strictMode is set, in which case
        // it is the larger negative deficit of either side's y-ridge signal against t. Otherwise
        // that larger deficit is always the cost.
        if (!SignalOps.normalizeInto(distantEdges, t)) {
            cost = 1000000.0f;
            if (strictMode)
                cost = FloatMath.max(VoronoiRidgeSegment
                        .sumNegativeDeficit(l_yRidgeNorm, t),
                        VoronoiRidgeSegment.sumNegativeDeficit(r_yRidgeNorm, t));
        } else {
            cost = FloatMath.max(VoronoiRidgeSegment.sumNegativeDeficit(
                    l_yRidgeNorm, t), VoronoiRidgeSegment.sumNegativeDeficit(
                    r_yRidgeNorm, t));
        }

        // negate the shared histogram, then add both sides' edges
        SignalOps.scale(distantEdges, -1);
        SignalOps.accumulate(objA.getRidgeX(), distantEdges);
        SignalOps.accumulate(objB.getRidgeX(), distantEdges);
        // signals[0] is the histogram array itself, now holding each side's ridge-x minus the
        // shared histogram; t is normalized again and stored in signals[1], overwriting the values
        // used for the cost above, so the cost must be computed first.
        signals[0] = distantEdges;
        SignalOps.normalizeInto(distantEdges, t);
        signals[1] = t;

        return cost;
    }

    /**
     * Computes the merge cost from the histogram of the shared ridges and
     * stores the combined edge signal and its normalized form in signals[0]
     * and signals[1].
     */
    public static float computeCost(ClusterMerge objA, BitmapObject objB,
            float[][] signals, DList xEdges) {

        float[] distantEdges = VoronoiRidgeSegment.buildHistogram(xEdges);

        // A merge side has no ridge-y signal of its own, so its normalized rightEdge stands in for
        // it and its leftEdge stands in for ridge-x.
        float[] l_yRidgeNorm = objA.getRightEdge();
        float[] r_yRidgeNorm = objB.getRidgeY();
        float[] t = new float[50];

        float cost = 0;

        if (!SignalOps.normalizeInto(distantEdges, t)) {
            cost = 1000000.0f;
            if (strictMode)
                cost = FloatMath.max(VoronoiRidgeSegment
                        .sumNegativeDeficit(l_yRidgeNorm, t),
                        VoronoiRidgeSegment.sumNegativeDeficit(r_yRidgeNorm, t));
        } else {
            cost = FloatMath.max(VoronoiRidgeSegment.sumNegativeDeficit(
                    l_yRidgeNorm, t), VoronoiRidgeSegment.sumNegativeDeficit(
                    r_yRidgeNorm, t));
        }

        // negate the shared histogram, then add both sides' edges
        SignalOps.scale(distantEdges, -1);
        SignalOps.accumulate(objA.getLeftEdge(), distantEdges);
        SignalOps.accumulate(objB.getRidgeX(), distantEdges);
        signals[0] = distantEdges;
        SignalOps.normalizeInto(distantEdges, t);
        signals[1] = t;

        return cost;
    }

    /**
     * Computes the merge cost from the histogram of the shared ridges and
     * stores the combined edge signal and its normalized form in signals[0]
     * and signals[1].
     */
    public static float computeCost(ClusterMerge objA, ClusterMerge objB,
            float[][] signals, DList xEdges) {

        float[] distantEdges = VoronoiRidgeSegment.buildHistogram(xEdges);

        // Both sides are merges, so each contributes rightEdge to the cost and leftEdge to the
        // combined signal.
        float[] l_yRidgeNorm = objA.getRightEdge();
        float[] r_yRidgeNorm = objB.getRightEdge();
        float[] t = new float[50];

        float cost = 0;

        if (!SignalOps.normalizeInto(distantEdges, t)) {
            cost = 1000000.0f;
            if (strictMode)
                cost = FloatMath.max(VoronoiRidgeSegment
                        .sumNegativeDeficit(l_yRidgeNorm, t),
                        VoronoiRidgeSegment.sumNegativeDeficit(r_yRidgeNorm, t));
        } else {
            cost = FloatMath.max(VoronoiRidgeSegment.sumNegativeDeficit(
                    l_yRidgeNorm, t), VoronoiRidgeSegment.sumNegativeDeficit(
                    r_yRidgeNorm, t));
        }

        // negate the shared histogram, then add both sides' edges
        SignalOps.scale(distantEdges, -1);
        SignalOps.accumulate(objA.getLeftEdge(), distantEdges);
        SignalOps.accumulate(objB.getLeftEdge(), distantEdges);
        signals[0] = distantEdges;
        SignalOps.normalizeInto(distantEdges, t);
        signals[1] = t;

        return cost;
    }

    /**
     * Static and shared by all instances; several methods copy it into a local at entry, and the
     * bitmap constructor can flip it.
     */
    public static boolean strictMode;
    public static int MODE_FIRST = 0, MODE_SECOND = 1, MODE_THIRD = 2,
            MODE_FOURTH = 3;

    /**
     * Example: parent rank 5 and cost 2 give 3. A zero cost is special-cased, giving -100001 when
     * the parent's rank is also zero and -1000 otherwise; the combined test must come first.
     */
    public float getCost() {
        if (parent == null) {
            return 0;
        } else {
            if (this.cost == 0 && parent.getRank() == 0)
                return -100001;
            if (this.cost == 0)
                return -1000;
            return parent.getRank() - cost;
        }
    }

    public float getX3() {
        return this.centerX;
    }

    public float getY3() {
        return this.centerY;
    }

    /**
     * Creates a merge for every object and neighbor accepted by the order
     * predicate.
     */
    public static DList createPairs(DList pos) {

        // Walks each bitmap object in pos and each of its neighbors, adding a ClusterMerge for
        // every pair Node2.orderPredicate accepts. With strictMode clear, the outer loop returns
        // candidates once pos is exhausted and the inner while stops after one add; with it set,
        // the first element of each list is taken without a hasMoreElements check.
        boolean compressed = strictMode;
        DList candidates = new DList();
        Enumeration e = pos.elements();
        for (boolean first = compressed;; first = false) {
            Object next;
            if (first || e.hasMoreElements()) {
                next = e.nextElement();
            } else {
                next = candidates;
                if (!compressed)
                    return candidates;
            }
            BitmapObject a = (BitmapObject) next;
            Enumeration f = a.getNeighbors().elements();
            for (boolean firstNeighbor = compressed; firstNeighbor
                    || f.hasMoreElements(); firstNeighbor = false) {
                Object neighbor = f.nextElement();
                // when the flag is set, the value returned by add is tested again
                while (Node2.orderPredicate.execute(a, (BitmapObject) neighbor)) {
                    neighbor = candidates.add(new ClusterMerge(a, (BitmapObject) neighbor));
                    if (!compressed)
                        break;
                }
            }
        }
    }

    /**
     * Calls link on every support element with this merge; with strictMode set, the first element
     * is read without a hasMoreElements check.
     */
    public void notifyListeners() {
        Enumeration e = getSupportElements();
        for (boolean first = strictMode; first
                || e.hasMoreElements(); first = false) {
            ((ClusterNode) e.nextElement())
                    .link(this);
        }
    }

    /**
     * Calls notifyListeners before walking this merge's ridges. For each ridge with one end whose
     * Voronoi site is this merge, the site at the other end is added once, with the contains check
     * dropping repeats.
     */
    public DList getNeighbors() {
        boolean compressed = strictMode;

        Enumeration en = this.ridges.elements();
        DList remaining = new DList();

        this.notifyListeners();
        for (boolean first = compressed;; first = false) {
            Object next;
            if (first || en.hasMoreElements()) {
                next = en.nextElement();
            } else {
                next = remaining;
                if (!compressed)
                    return remaining;
            }
            VoronoiRidgeSegment a = (VoronoiRidgeSegment) next;
            if (a.startBitmap.getVoronoiSite() == this) {
                ClusterNode other = a.endBitmap.getVoronoiSite();
                if (remaining.contains(other))
                    continue;
                remaining.add(other);
                if (!compressed)
                    continue;
            }
            if (a.endBitmap.getVoronoiSite() == this) {
                ClusterNode other = a.startBitmap.getVoronoiSite();
                if (remaining.contains(other))
                    continue;
                remaining.add(other);
                if (!compressed)
                    continue;
            }
            // neither end of the ridge belongs to this node
            com.cymelia.parc.pda.util.Logger.log(
                     decodeString("") + a.toString() + decodeString("")
                    + this.toString()
                    + decodeString("") + a.startBitmap.toString() +
                    " " + a.startBitmap.getVoronoiSite().toString() + decodeString("") + a.endBitmap.toString() +
                     " " + a.endBitmap.getVoronoiSite().toString());
        }
    }

    public DList getRidges() {
        return this.ridges;
    }

    /**
     * Sorts ridges from xedges and then yedges into two lists: common ones whose end sites are
     * exactly l and u in either order, and complementary ones covering everything else.
     */
    public static DList[] splitRidges(ClusterNode l, DList xedges,
            ClusterNode u, DList yedges) {
        boolean compressed = strictMode;

        DList commonEdges = new DList();
        DList complementaryEdges = new DList();
        DList[] split = new DList[2];

        // put them in two categories: ridges between l and u, and all others
        Enumeration e = xedges.elements();
        for (boolean first = compressed;; first = false) {
            // When xedges runs out, e is switched to yedges so the while loop below continues with
            // it; with strictMode clear, the for loop stops here.
            if (!first && !e.hasMoreElements()) {
                e = yedges.elements();
                if (compressed)
                    continue;
                break;
            }
            VoronoiRidgeSegment vr = (VoronoiRidgeSegment) e.nextElement();
            ClusterNode n0 = vr.startBitmap.getVoronoiSite();
            ClusterNode n1 = vr.endBitmap.getVoronoiSite();
            if (n0 == l && n1 == u || n0 == u && n1 == l) {
                commonEdges.add(vr);
                if (!compressed)
                    continue;
            }
            complementaryEdges.add(vr);
        }

        // Checks each ridge against both lists, so a ridge listed by both sides is kept once; e.g.
        // the ridge between l and u appears in both lists but lands in commonEdges only once.
        // Duplicates within xedges are not filtered.
        while (e.hasMoreElements()) {
            VoronoiRidgeSegment vr = (VoronoiRidgeSegment) e.nextElement();
            ClusterNode n0 = vr.startBitmap.getVoronoiSite();
            ClusterNode n1 = vr.endBitmap.getVoronoiSite();
            if (n0 == l && n1 == u || n0 == u && n1 == l) {
                if (!commonEdges.contains(vr))
                    commonEdges.add(vr);
            } else {
                if (!complementaryEdges.contains(vr))
                    complementaryEdges.add(vr);
            }
        }
        // Slot order is relied on by every constructor: index 0 feeds the cost and index 1 becomes
        // ridges.
        split[0] = commonEdges;
        split[1] = complementaryEdges;

        return split;
    }

    public float[] getLeftEdge() {
        return this.leftEdge;
    }

    public float[] getRightEdge() {
        return this.rightEdge;
    }

    public void logSelf() {
        com.cymelia.parc.pda.util.Logger.log(this.toString() + decodeString("") +
        this.getSupportCount() + decodeString("")
                + this.cost + decodeString("") + this.left.toString() + decodeString("")
                + this.right.toString());
    }

    /**
     * Collects this merge and all merges below it.
     */
    public DList getAllNodes() {
        // Preorder: this merge, then everything under left, then everything under right; bitmap
        // leaves are not included.
        DList out = new DList();
        collectNodes(out);
        return out;
    }

    private void collectNodes(DList output) {
        if (this instanceof ClusterMerge) {
            output.add(this);
            if (left instanceof ClusterMerge) {
                ((ClusterMerge) left).collectNodes(output);
            }
            if (right instanceof ClusterMerge) {
                ((ClusterMerge) right).collectNodes(output);
            }
        }
    }

    /**
     * Orders the collected merges with ridgeComparator through the JGL sort.
     */
    public DList getSortedNodes() {
        DList collected = this.getAllNodes();
        collected = this.getAllNodes();
        Sorting.sort(collected, this.ridgeComparator);
        return collected;
    }

    /**
     * XORs each character with the key character at index i mod 5, working on the array from
     * toCharArray, so the argument string itself is left unchanged.
     */
    private static String decodeString(String s) {
        final char[] inCharArr = s.toCharArray();
        final int len = inCharArr.length;
        final char[] outCharArr = inCharArr;
        // a string of at most one character is decoded without the bounds check
        boolean first = len <= 1;
        for (int i = 0; first || i < len; ++i, first = false) {
            final char[] array = outCharArr;
            final int n = i;
            array[n] ^= "\\~5Z#".charAt(i % 5);
        }
        return new String(outCharArr);
    }
}
