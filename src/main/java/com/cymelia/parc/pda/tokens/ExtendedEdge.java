/*
 * Builds a straight or curved edge from a list of anchor points, scores it, and grows it into a
 * chain of neighbouring edges. The list constructor sorts the supports, fits an Arc through them
 * with CurveFitter, orients it by the flow summed on each side, gathers the nearby points of the
 * supports' triangulation as boundary points, and computes a weight. computeWeight classifies each
 * support and boundary point through the zone tables into coverage marks, skipped supports and hit
 * objects, and refine rebuilds the edge from those lists until nothing changes. buildChildEdges
 * adds one candidate at either end, and collectChain follows the first acceptable child
 * recursively. The static fields (lastEdge, rejected, trail, the debug geometry) are shared by
 * every instance and overwritten as edges are processed.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Anchor;
import com.cymelia.parc.pda.geometry.AnchoredPoint;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.CurveFitter;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.QuadEdge;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.PointSupportSeqIterator;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

public class ExtendedEdge extends SupportedToken {
    /**
     * The fitted arc that every geometric test below reads. A curvature magnitude at or below
     * 0.0001 is treated throughout as a straight segment through the arc's center point at the arc
     * angle.
     */
    public Arc arc;
    /**
     * Arc length divided by bandWidth, set by computeWeight and multiplied into the weight; e.g.
     * length 40 and band 2 give 20, so long edges with tight fits score higher.
     */
    public float scaleRatio;
    /**
     * Fit error of the supports against the arc, from CurveFitter.arcFitError. computeCell
     * measures every distance in multiples of it.
     */
    public float bandWidth;
    /**
     * First value that SignalOps.findMinMaxAll returns for the coverage array, taken after
     * computeWeight has marked it.
     */
    public float peakValue;
    /**
     * Score of the edge, peakValue times scaleRatio, recomputed by every computeWeight call.
     * collectChain compares it with minWeight, and isStrongest compares edges by it.
     */
    public float weight;
    /**
     * Points next to the supports in the triangulation, built by collectSupports in each
     * constructor. computeWeight scans them for hit objects, so this must be set before the weight
     * is computed.
     */
    public DList boundaryPoints;
    /**
     * Ordered supports of the edge. Their order fixes the edge direction, which orientEdge may
     * reverse, and the first and last items are the ends that buildChildEdges grows from.
     */
    public PointSupportSeq pointSupport;
    /**
     * Boundary points that computeWeight found beside the edge and within its span; refine adds
     * them to the supports. The list is rebuilt empty on each computeWeight call.
     */
    public DList hitObjects;
    /**
     * Created empty by each computeWeight call and printed by logSelf.
     */
    public DList secondaryHits;
    /**
     * Supports that computeWeight gave code 3, either poorly aligned or in a skip cell. refine
     * removes them from the supports and adds them to excluded.
     */
    public DList skippedObjects;
    /**
     * Children from the last buildChildEdges call, already sorted by sortPredicate.
     */
    public DList sortedEdges;
    public DList pending = new DList();
    /**
     * The edge most recently handed to refine or computeWeight. It is shared by all instances.
     */
    public static ExtendedEdge lastEdge;

    // objects excluded from the refinement process
    public DList excluded;
    /**
     * refineEdge passes this as the trace flag, so setting it logs every refinement step and lists
     * the hits and skips.
     */
    public static boolean verbose = false;
    /**
     * Edges that refine gave up on, after too many rebuilds or because too many supports were
     * skipped. The list is shared by all instances and is only ever added to here.
     */
    public static DList rejected = new DList();
    /**
     * Coverage profile along the arc, one cell per unit of length rounded up. It is allocated on
     * the first computeWeight call and only cleared afterwards, so later calls keep the first
     * size.
     */
    public float[] coverage;

    /**
     * Half-width of the full-strength plateau that markCoverage lays around each covering support.
     * setWidth sets it during computeWeight.
     */
    public float lineWidth;

    /**
     * Divisor of the length per support gap in setWidth; a larger value gives narrower coverage
     * marks.
     */
    public static float density = 1.0f;
    /**
     * A bestAngle value must exceed this before a point is classified through a zone table.
     * Supports at or below it are skipped, boundary points are ignored, and candidates cannot
     * become children.
     */
    public static float minAlignment = 0.2f;
    /**
     * Segment, circle and endpoints of the edge whose out-of-span boundary point was traced last
     * in computeWeight.
     */
    public static LSegment debugSegment;
    public static Circle debugCircle;
    public static OrientedPoint debugPoint1;
    public static OrientedPoint debugPoint2;

    // cell codes: 2 marks coverage (or a hit), 3 skips the point,
    // 1 ignores it, 0 is reported as a bad code
    public static int[][] upperZoneTable =
        {{0,0,0,0,0},{0,3,3,2,2},{0,0,3,2,2},{0,0,0,3,2},{0,0,0,0,0}};
    /**
     * Codes for boundary points: 2 may become a hit, 1 is ignored and 0 is reported. In both zone
     * tables the row is computeCell's first coordinate (the point's own offset) and the column is
     * its second (offset plus gain). Rows 0 and 4, about three bandwidths or more off either side,
     * are all 1 here and all 0 in upperZoneTable.
     */
    public static int[][] lowerZoneTable =
        {{1,1,1,1,1},{0,1,1,2,2},{0,0,1,2,2},{0,0,0,1,2},{1,1,1,1,1}};
    public static int[][] cornerTable =
        {{1,1,1,1,1},{4,1,0,0,0},{4,4,1,0,0},{4,4,4,1,0},{1,1,1,1,1}};
    public static float scaleFactor = 0.5f;

    /**
     * When set, buildChildEdges throws instead of building children.
     */
    public static boolean disabled = false;

    /**
     * Reset to a new empty list on each collectChain call.
     */
    public static DList trail;
    /**
     * collectChain stops at the first sorted child whose weight is below this.
     */
    public static float minWeight = 10.0f;
    public static PageEditorPanel canvas;
    public static float threshold = 10.0f;

    public static ExtendedEdge root = null;
    public static DList history;
    public static DList sentinelList;

    public static BinaryFunction edgeFunction = new EdgeBuilderFunction();
    /**
     * Orders the children in buildChildEdges, and so the order in which collectChain tries them.
     */
    public static BinaryPredicate sortPredicate = new ExtendedEdgeComparator();

    /** each edge stores the list of points supporting it.
        @param evidence the list of anchors backing up this edge */
    public ExtendedEdge(DList evidence)
    {
        // Scratch circle for the distance sort, filled from the arc only on the curved path or
        // when debugging.
        Circle circle = new Circle();

        // A list with fewer than two anchors is only logged and construction continues.
        // evidence.at(0) below needs at least one item.
        if (evidence.size() < 2) {
            Logger.log(decodeString(""));
        }
            
        // The first anchor is the reference for the first angular sort, made before any arc
        // exists.
        Anchor support = (Anchor) evidence.at(0);
        
        pointSupport = new PointSupportSeq(evidence, true);
        
        pointSupport.sortByCircleAngle(support);
        PointSupportSeqIterator iter =
            (PointSupportSeqIterator) pointSupport.elements();
        // This first fit on the angle-sorted points only provides the shape needed for a better
        // ordering. It is replaced by the fit made after the second sort.
        arc = CurveFitter.fitArc(iter);

        // with a near-zero curvature the orientation of the curve
        // cannot be taken from a circle fit; a line is used instead.
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            // A point at the arc's center, pointing along the arc angle, lets a near-straight set
            // be ordered along the line.
            OrientedPoint pnt =
                new OrientedPoint(arc.getCenterX(), arc.getCenterY(),
                                  arc.getAngle());
            pointSupport.sortByOrientation(pnt);
            if (RelatedToken.debugEnabled) {
                arc.toCircle(circle);
                Anchor anchor =
                    (Anchor) pointSupport.getItems().at
                    (pointSupport.getItems().size() / 2);
                pointSupport.sortByDistance(circle, anchor);
            }
        } else {
            // On a real curve the supports are ordered against the fitted circle, with the middle
            // item of the angle-sorted list as the reference; e.g. with 7 items the reference is
            // item 3.
            arc.toCircle(circle);
            Anchor anchor =
                (Anchor) pointSupport.getItems().at
                (pointSupport.getItems().size() / 2);
            pointSupport.sortByDistance(circle, anchor);
        }

        // we re-fit the arc after the sort
        arc = CurveFitter.fitArc(iter);
        // Orientation uses the final fit and may reverse both the support list and the arc.
        // Everything computed later depends on the resulting direction.
        reorient();

        // Boundary points are gathered from the oriented supports, and computeDefaultWeight scans
        // them, so this must come before the weight.
        boundaryPoints = collectSupports(pointSupport);
        
        // This also fills hitObjects and skippedObjects, which refine reads next.
        computeDefaultWeight();
    } // ENDconstructor

    // this is used in the refinement procedure, when we have an
    // existing pointSupport.
    public ExtendedEdge(PointSupportSeq pointSupport)
    {
        // The caller's sequence is stored as given, not resorted or reoriented, so the order from
        // copy plus addFirst or addLast in buildChildEdges stands.
        this.pointSupport = pointSupport;
        arc = CurveFitter.fitArc((PointSupportSeqIterator)
                                 this.pointSupport.elements());
        // Same tail as the list constructor: boundary points first, then the weight, which needs
        // them.
        boundaryPoints = collectSupports(this.pointSupport);
        computeDefaultWeight();
    } // ENDconstructor
    
    /**
     * refine uses this to hand its excluded set to the next edge, so skipped objects stay out
     * along the whole refinement.
     */
    public void setExcluded(DList exc)
    {
        excluded = exc;
    } // ENDsetExcluded

    /**
     * Starts a refinement with an empty excluded set and a retry count of zero, tracing when
     * verbose is set.
     */
    public ExtendedEdge refineEdge()
    {
        excluded = new DList();
        return refine(verbose, 0);
    }
    
    // refines the edge by adding the hit objects and dropping the
    // skipped ones; the resulting new edge is refined in turn.
    public ExtendedEdge refine(boolean trace, int maxRetries)
    {
        DList newObjects;
        // The current supports. Every test below compares against them.
        DList supports = getSupportItems();

        // Marks this edge as the one being worked on.
        lastEdge = this;
        // Nothing to add and nothing to drop means the edge is final.
        if (hitObjects.size() == 0 && skippedObjects.size() == 0) {
            return this;
        }
        // maxRetries counts the edges rebuilt in this recursion. The call that receives 11 rejects
        // the edge and returns it as it stands.
        if (maxRetries > 10) {
            Logger.log(decodeString("") +
                       maxRetries + decodeString("") +
                       toString());
            rejected.add(this);
            return this;
        }
        if (skippedObjects.size() > supports.size() / 2) {
            // don't accept an edge in which more than half of the
            // supports were skipped
            Logger.log(decodeString("") +
                       skippedObjects.size() +
                       decodeString("") +
                       decodeString("") +
                       toString());
            // With integer division, e.g. 9 supports allow at most 4 skipped ones, so 5 skipped
            // supports reject the edge here.
            rejected.add(this);
            return this;
            
        }
        // Tracing prints the edge, then its hits, then its skipped supports.
        if (trace) {
            Logger.write(decodeString("") +
                         toString() +
                         decodeString(""));
            TokenDisplay.displayList(hitObjects);
            Logger.write(decodeString(""));
            TokenDisplay.displayList(skippedObjects);
        }

        if (hitObjects.size() > 0) {
            // The new supports are the current ones plus the hits that are not already excluded.
            newObjects = PdaUtils.unionCopies
                (supports, PdaUtils.listDifference(hitObjects, excluded));
            if (RelatedToken.debugEnabled) {
                newObjects = (DList) supports.clone();
            }
        }
        else {
            newObjects = (DList) supports.clone();
        }

        if (skippedObjects.size() > 0) {
            // Skipped supports join excluded before they are removed, so a later hit list cannot
            // bring them back.
            excluded = PdaUtils.unionCopies(excluded, skippedObjects);
            newObjects = PdaUtils.listDifference(newObjects, skippedObjects);
        }
        
        // The same size with no new member means the same set, and the recursion stops at this
        // edge.
        if (newObjects.size() == supports.size() &&
            PdaUtils.listDifference(newObjects, supports).size() == 0) {
            // this does not change anything. Return ourselves.
            return this;
        }

        // Fewer than three remaining points are not rebuilt; the current edge is returned instead.
        if (newObjects.size() < 3) {
            Logger.log(decodeString("") +
                       newObjects.size() +
                       decodeString("") +
                       toString());
            return this;
        }
            
        // The list constructor sorts, fits, orients and weighs the rebuilt edge. It then gets the
        // shared excluded set and is refined in turn, and the deepest result is returned.
        ExtendedEdge newEdge = new ExtendedEdge(newObjects);
        newEdge.setExcluded(excluded);
        maxRetries++;
        return newEdge.refine(trace, maxRetries);
    } // ENDrefine
    
    /**
     * Writes the arc, band width, scale ratio, peak and weight, then every support, then the hit,
     * secondary and skipped lists.
     */
    public void logSelf()
    {
        Logger.write(toString() + decodeString("") +
                           arc.toString() + decodeString("") +
                           bandWidth + decodeString("") +
                           scaleRatio + decodeString("") +
                           peakValue + decodeString("") +
                           weight + decodeString(""));
        for (Enumeration e = pointSupport.elements();
                 e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            Logger.write(obj.toString() + " ");
        }
        Logger.log("");
        Logger.write(decodeString(""));
        PdaUtils.printList(hitObjects);
        Logger.write(decodeString(""));
        PdaUtils.printList(secondaryHits);
        Logger.write(decodeString(""));
        PdaUtils.printList(skippedObjects);
    } // ENDlogSelf

    /**
     * One-line summary of the edge: weight, band width, scale ratio, peak and the number of
     * supports.
     */
    public void printState2()
    {
        Logger.log(toString() +
                   decodeString("") +
                   weight +
                   decodeString("") +
                   bandWidth +
                   decodeString("") +
                   scaleRatio +
                   decodeString("") +
                   peakValue +
                   decodeString("") +
                   pointSupport.size());
    } // ENDprintState2

    public float getWeight()
    {
        return weight;
    } // ENDgetWeight

    public Arc getArc()
    {
        return arc;
    } // ENDgetArc
    
    /**
     * orientEdge reverses the list returned here in place.
     */
    public DList getSupportItems()
    {
        return pointSupport.getItems();
    }
    
    /**
     * Orients the edge without tracing.
     */
    public void reorient()
    {
        orientEdge(false);
    } // ENDreorient

    // sums the flow on both sides of the edge over all supports; if the
    // second side carries more, the supports and the arc are reversed.
    public void orientEdge(boolean trace)
    {
        DList supports = pointSupport.getItems();
        int midIdx = supports.size()/2;
        Circle circle = new Circle();
        
        // Totals of the flow toward the first side and the opposite side of the edge, summed over
        // all supports.
        float skotropos = 0, toskoto = 0;
        FlowFieldObject ledge = (FlowFieldObject) supports.at(midIdx);

        float vedgeAngle = arc.getAngleCopy();
        DListIterator_pda nertz = (PointSupportSeqIterator) pointSupport.elements();

        
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            // On the straight path the two sides are the segment normals, the arc angle minus and
            // plus a quarter turn; e.g. for angle 0 they are -pi/2 and +pi/2.
            LSegment segment = new LSegment(arc.getCenterX(), arc.getCenterY(),
                                            vedgeAngle, arc.getLength());
            Point cosmotop = new Point();
            while (nertz.hasMoreElements()) {
                ledge = (FlowFieldObject) nertz.nextElement();
                GeometryUtils.toLocalFrame(segment, ledge, cosmotop);
                // sumSpeed gives a support's flow toward a direction. The first side is the same
                // one computeWeight probes with.
                float leftcomping = ledge.sumSpeed
                    (FloatMath.wrapToPi(vedgeAngle - 1.5707964f));
                float rightcomping = ledge.sumSpeed
                    (FloatMath.wrapToPi(vedgeAngle + 1.5707964f));
                
                skotropos += leftcomping;
                toskoto += rightcomping;
            } // FOR each support
        }
        else {
            // On a curve, each side is radial at that support: the direction from the circle
            // center to the point, with the y difference taken center minus point.
            arc.toCircle(circle);
            while (nertz.hasMoreElements()) {
                ledge = (FlowFieldObject) nertz.nextElement();
                float toledgeAngle =
                    FloatMath.atan2(circle.getY3() - ledge.getY3(),
                                     ledge.getX3() - circle.getX3());
                // For negative curvature the direction is turned half a turn, so the first side
                // stays on the same hand of the edge as on a positive curve.
                if (arc.getCurvature() < 0) {
                    toledgeAngle = FloatMath.wrapToPi
                        (toledgeAngle + 3.1415927f);
                }

                float leftcomping = ledge.sumSpeed(toledgeAngle);
                float rightcomping =ledge.sumSpeed
                    (FloatMath.wrapToPi(toledgeAngle + 3.1415927f));
                skotropos += leftcomping;
                toskoto += rightcomping;
            } // FOR each support
        }
            
        // Strictly more flow on the opposite side reverses both the support order and the arc. A
        // tie keeps the current orientation.
        if (toskoto > skotropos) {
            // we need to reverse the orientation of the edge here
            if (trace) {
                Logger.write(decodeString("") +
                             arc.getAngle());
            }
            DList myList = getSupportItems();
            myList.reverse();
            arc.reverse();
            if (trace) {
                Logger.log(decodeString("") +
                            arc.getAngle());
            }
        } 
    } // ENDorientEdge
    
    // collects the neighbours of each support in the triangulation that
    // are not supports themselves, plus the vertex reached from each
    // pair of consecutive neighbours.
    public static DList collectSupports(SupportL pointSupport)
    {
        boolean debugEnabled = RelatedToken.debugEnabled;
        
        AnchoredPoint before;
        DList rearSupports;
        Enumeration e;
        AnchoredPoint start;
        
        new DList();
        // Boundary points in the order they are found, each at most once.
        rearSupports = new DList();
        // For each support, walk the ring of triangulation edges around it, starting at its owner
        // edge.
        for (e = pointSupport.elements(); e.hasMoreElements(); ) {
            start = (AnchoredPoint) e.nextElement();
            before = null;
            QuadEdge first = start.getOwner();
            AnchoredPoint firstNeighbor = first.getRotatedSegment();
            // The owner edge's rotated segment is the first neighbour. Only a non-support
            // neighbour starts the pair tracking here.
            if (firstNeighbor != null && ! pointSupport.containsItem(firstNeighbor)) {
                before = firstNeighbor;
                if (! rearSupports.contains(firstNeighbor)) {
                    rearSupports.add(firstNeighbor);
                }
            }
            // The walk relies on getNextEdge coming back to first, where it ends.
            QuadEdge edge = first.getNextEdge();
            while (edge != first) {
                AnchoredPoint curr = edge.getRotatedSegment();
                // A neighbour that is itself a support is not collected, but it still becomes
                // before, so pairs also form across supports.
                if (curr != null) {
                    if (! pointSupport.containsItem(curr) &&
                        ! rearSupports.contains(curr)) {
                        rearSupports.add(curr);
                    }
                    // When the previous neighbour exists, the point reached through the current
                    // edge's rotated edge and two next steps is collected as well.
                    if (before != null) {
                        AnchoredPoint opa = edge.getRotatedEdge().getNextEdge().
                            getNextEdge().getRotatedSegment();
                        if (opa != null &&
                            ! pointSupport.containsItem(opa) &&
                            ! rearSupports.contains(opa)) {
                            rearSupports.add(opa);
                        }
                    }
                    before = curr;
                    if (debugEnabled) {
                        before = null;
                    }
                }
                else
                    before = null;
                edge = edge.getNextEdge();
            } // ENDwhile
            // close the ring around the support
            if (edge.getRotatedSegment() != null && before != null) {
                AnchoredPoint opa = edge.getRotatedEdge().getNextEdge().
                    getNextEdge().getRotatedSegment();
                if (opa != null &&
                    ! pointSupport.containsItem(opa) &&
                    ! rearSupports.contains(opa)) {
                    rearSupports.add(opa);
                }
            }
        } // ENDfor
        return rearSupports;
    } // ENDcollectSupports

    /**
     * computeWeight without tracing. The constructors call it, so every new edge has its lists and
     * weight filled.
     */
    public float computeDefaultWeight()
    {
        return computeWeight(false);
    } // ENDcomputeDefaultWeight

    public void setWidth(float width)
    {
        lineWidth = width;
    } // ENDsetWidth
    
    public float computeWeight(boolean trace)
    {
        boolean debugEnabled = RelatedToken.debugEnabled;

        float interiorDensity = 0f;
        float aroundSpeed;
        // One-element array that bestAngle fills with the point's gain, which shifts the point's
        // offset for the zone column.
        float[] gain = new float[1];
        int retrocodus;
        // Zone row and zone column written by computeCell.
        int[] cell = new int[2];

        FlowFieldObject sponger;
        Enumeration outerEdges;

        lastEdge = this;

        // The three result lists are made anew on each call, so only the latest classification is
        // kept.
        skippedObjects = new DList();
        hitObjects = new DList();
        float unselfError;
        secondaryHits = new DList();

        float vedgeAngle2, toledgeAngle2;
        float vedgeAngle = arc.getAngleCopy();
        
        if (coverage == null) {
            // Size is fixed from the arc length at the first call; e.g. length 12.3 gives 13
            // cells.
            coverage = new float[(int) FloatMath.ceil(arc.getLength())];
            if (debugEnabled) {
                Node2.toggled = ! Node2.toggled;
                SignalOps.clear(coverage);
            }
        }
        else
            SignalOps.clear(coverage);

        // The band is the fit error of the current arc, so the zone thresholds widen or narrow
        // with how tightly the supports fit.
        bandWidth = CurveFitter.arcFitError
            ((PointSupportSeqIterator) pointSupport.elements(), arc);
        scaleRatio = arc.getLength()/bandWidth;

        // Mark width is the length per support gap, capped at a sixth of the length; e.g. length
        // 30 with 6 supports and density 1 gives min(6, 5) = 5.
        setWidth(FloatMath.min
                 (arc.getLength()/(density*(pointSupport.size() - 1)),
                  arc.getLength()/6f));

        // Supports are scanned first and boundary points second, both with the same straight or
        // curved split.
        DListIterator_pda images =
            (PointSupportSeqIterator) pointSupport.elements();

        // a near-zero curvature is handled as a straight line
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            // The local frame is used with x along the segment from its center and y across it, as
            // the coverage index and the span test below show.
            LSegment segi = new LSegment(arc.getCenterX(), arc.getCenterY(),
                                                vedgeAngle, arc.getLength());
            Point timsah = new Point();
            if (trace) {
                segi.resolve();
            }
            while (images.hasMoreElements()) {
                sponger = (FlowFieldObject) images.nextElement();
                GeometryUtils.toLocalFrame(segi, sponger, timsah);
                // The probe direction is the same for every point: the arc angle minus a quarter
                // turn, the first side in orientEdge.
                toledgeAngle2 = FloatMath.wrapToPi
                    (vedgeAngle - 1.5707964f);

                aroundSpeed = sponger.bestAngle
                    (toledgeAngle2, gain);

                // dangle is the point's offset across the edge and dtee that offset moved by the
                // gain. Together they pick the zone cell.
                float dangle = timsah.getY3();
                float dtee = dangle + gain[0];

                if (aroundSpeed > minAlignment) {
                    computeCell(dangle, dtee, cell);
                    retrocodus =
                        upperZoneTable[cell[0]][cell[1]];
                    if (debugEnabled) {
                        retrocodus = 3;
                    }
                }
                else {
                    // A support aligned at or below minAlignment is skipped without consulting the
                    // table.
                    retrocodus = 3;
                }
                if (trace) {
                    Logger.log(decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               dangle +
                               decodeString("") +
                               dtee +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                }
                // Code 2 spreads the support's alignment into the profile at its position along
                // the edge; e.g. length 10 and x = -2 give index (int) 3.0 = 3.
                if (retrocodus == 2) {
                    int shingtamo = (int) (arc.getLength()/2f + timsah.getX3());

                    // An index beyond the array end stops the scan: the weight is set to a fixed
                    // constant and returned, with the result lists partly filled. The cast
                    // truncates toward zero, so e.g. x = -5.5 on length 10 gives 0.
                    if (shingtamo < 0 || shingtamo > coverage.length) {
                        Logger.log(decodeString("") +
                                   toString() +
                                   decodeString("") +
                                   sponger.toString() +
                                   decodeString("") +
                                   shingtamo +
                                   decodeString("") +
                                   coverage.length);
                        return (weight = 0.12345679f);
                    }
                    // an index equal to the length goes to the last cell
                    if (shingtamo == coverage.length) {
                        // E.g. length 10 with x = 5.2 gives (int) 10.2 = 10, which lands in cell
                        // 9.
                        shingtamo--;
                    }
                    markCoverage
                        (shingtamo, aroundSpeed, lineWidth);
                } // ENDif
                else if (retrocodus == 3) {
                    // Code 3 makes refine drop this support.
                    skippedObjects.add(sponger);
                }
                else if (retrocodus == 0) {
                    // Code 0 is only logged; the support is neither covered nor skipped.
                    Logger.log(decodeString("") +
                               toString() +
                               decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               dangle +
                               decodeString("") +
                               dtee +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                } // EWLSEIF
            } // WHILE
        }
        else {
            OrientedPoint odd_timsah = new OrientedPoint();
            OrientedPoint bony = new OrientedPoint();
            GeometryUtils.arcEndpoints(arc, odd_timsah, bony);
            Circle ledgeCircle = new Circle(0f, 0f, 0f);

            // load circle with parameters of received arc
            arc.toCircle(ledgeCircle);
            if (trace) {
                ledgeCircle.resolve();
            }
            
            while (images.hasMoreElements()) {
                sponger = (FlowFieldObject) images.nextElement();
                // Radial direction from the circle center to the support, turned half a turn for
                // negative curvature as in orientEdge.
                toledgeAngle2 = 
                    FloatMath.atan2
                    (ledgeCircle.getY3() - sponger.getY3(),
                     sponger.getX3() - ledgeCircle.getX3());
                if (arc.getCurvature() < 0)
                    toledgeAngle2 = FloatMath.wrapToPi
                        (toledgeAngle2 + 3.1415927f);

                // Signed radial offset, distance minus radius, negated for negative curvature, so
                // its sign refers to the same side whichever way the arc bends.
                unselfError = GeometryUtils.distance
                    (sponger, ledgeCircle) - ledgeCircle.getRadius();
                if (arc.getCurvature() < 0)
                    unselfError = -unselfError;

                // The gain returned with the alignment moves the offset for the zone column, as on
                // the straight path.
                aroundSpeed = sponger.bestAngle
                    (toledgeAngle2, gain);
                
                if (aroundSpeed > minAlignment) {
                    computeCell
                        (unselfError,
                         unselfError + gain[0], cell);
                    retrocodus = upperZoneTable[cell[0]][cell[1]];
                    if (debugEnabled) {
                        retrocodus = 3;
                    }
                }
                else {
                    retrocodus = 3;
                }
                if (trace) {
                    Logger.log(decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               unselfError +
                               decodeString("") +
                               (unselfError + gain[0]) +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                }
                if (retrocodus == 2) {
                    // offset along the arc, measured from the angle of
                    // the arc's center point
                    float centerAngle = 
                        FloatMath.atan2
                        (ledgeCircle.getY3() - arc.getCenterY(),
                         arc.getCenterX() - ledgeCircle.getX3());

                    // GeometryUtils.halfTurnAngle gives the angular difference between the support
                    // and the arc's center point, with operands arranged by the sign of curvature.
                    if (arc.getCurvature() < 0) {
                        vedgeAngle2 = toledgeAngle2
                            - GeometryUtils.halfTurnAngle
                            (centerAngle, toledgeAngle2);
                        if (debugEnabled) {
                            vedgeAngle2 = centerAngle -
                          GeometryUtils.halfTurnAngle (toledgeAngle2, centerAngle);
                        }
                    }
                    else {
                        vedgeAngle2 = centerAngle -
                          GeometryUtils.halfTurnAngle (toledgeAngle2, centerAngle);
                    }

                    // Radius times angle gives an arc-length offset; e.g. radius 20 and 0.1 rad
                    // give 2, so with length 12 the index is (int)(6 + 2) = 8.
                    vedgeAngle2 *= ledgeCircle.getRadius();

                    int shingtamo = (int)(arc.getLength()/2f + vedgeAngle2);
                    // Same bounds rule as on the straight path: a fixed weight is returned for an
                    // index past the end.
                    if (shingtamo < 0 || shingtamo > coverage.length) {
                        Logger.log(decodeString("") +
                                   toString() +
                                   decodeString("") +
                                   sponger.toString() +
                                   decodeString("") +
                                   shingtamo +
                                   decodeString("") +
                                   coverage.length);
                        return (weight = 0.12345679f);
                    }
                    // an index equal to the length goes to the last cell
                    if (shingtamo == coverage.length) {
                        shingtamo--;
                    }
                    markCoverage
                        (shingtamo, aroundSpeed, lineWidth);
                } // ENDif
                else if (retrocodus == 3) {
                    // Code 3 makes refine drop this support.
                    skippedObjects.add(sponger);
                }
                else if (retrocodus == 0) {
                    Logger.log(decodeString("") +
                               toString() +
                               decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               unselfError +
                               decodeString("") +
                               (unselfError + gain[0]) +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                } // EWLSEIF
            } // WHILE
        }

        // then examine the points around the edge
        outerEdges = boundaryPoints.elements();
        // Boundary points use lowerZoneTable and never touch the coverage profile. Code 2 becomes
        // a hit only within the edge's span.
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            LSegment segi = new LSegment(arc.getCenterX(), arc.getCenterY(),
                                                vedgeAngle, arc.getLength());
            // Half the length: a hit must project onto the segment, with |x| at most this.
            float rangi = segi.getLength()/2f;
            Point timsah = new Point();
            if (trace) {
                segi.resolve();
            }
            while (outerEdges.hasMoreElements()) {
                sponger = (FlowFieldObject) outerEdges.nextElement();
                GeometryUtils.toLocalFrame(segi, sponger, timsah);
                toledgeAngle2 = FloatMath.wrapToPi
                    (vedgeAngle - 1.5707964f);
                aroundSpeed = sponger.bestAngle
                    (toledgeAngle2, gain);

                // Offset across the line, shifted by the gain for the zone column, as for the
                // supports.
                float dist = timsah.getY3();
                float dist2 = dist + gain[0];

                if (aroundSpeed > minAlignment) {
                    computeCell(dist, dist2, cell);
                    retrocodus =
                        lowerZoneTable[cell[0]][cell[1]];
                    if (debugEnabled) {
                        retrocodus = 1;
                    }
                }
                else {
                    // Poorly aligned boundary points are ignored rather than skipped, since they
                    // are not supports.
                    retrocodus = 1;
                }
                if (trace) {
                    Logger.log(decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               dist +
                               decodeString("") +
                               dist2 +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                }

                // A code 2 point inside the span becomes a hit for refine. Outside it, the point
                // is dropped, and only under tracing is it logged and the segment kept in
                // debugSegment.
                if (retrocodus == 2) {
                    if (FloatMath.abs(timsah.getX3()) <= rangi) {
                        hitObjects.add(sponger);
                        continue;
                    }
                    
                    if (! trace) continue;
                    Logger.log(decodeString("") +
                               sponger.toString() + 
                               decodeString("") +
                               decodeString("") +
                               timsah.getX3() +
                               decodeString("") +
                               (rangi));
                    debugSegment = segi;
                } // ENDif
                else if (retrocodus == 0) {
                    Logger.log(decodeString("") +
                               toString() +
                               decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               dist +
                               decodeString("") +
                               dist2 +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                } // EWLSEIF
            } // WHILE
            
        }
        else {
            OrientedPoint odd_timsah = new OrientedPoint();
            OrientedPoint bony = new OrientedPoint();

            GeometryUtils.arcEndpoints(arc, odd_timsah, bony);

            Circle ledgeCircle = new Circle(0f, 0f, 0f);
            arc.toCircle(ledgeCircle);
            if (trace) {
                ledgeCircle.resolve();
            }
            while (outerEdges.hasMoreElements()) {
                sponger = (FlowFieldObject) outerEdges.nextElement();
                toledgeAngle2 =
                    FloatMath.atan2
                    (ledgeCircle.getY3() - sponger.getY3(),
                     sponger.getX3() - ledgeCircle.getX3());

                if (arc.getCurvature() < 0)
                    toledgeAngle2 = FloatMath.wrapToPi
                        (toledgeAngle2 + 3.1415927f);

                // Same signed radial offset as for the supports.
                unselfError = GeometryUtils.distance
                    (sponger, ledgeCircle)-ledgeCircle.getRadius();
                if (arc.getCurvature() < 0)
                    unselfError = -unselfError;

                aroundSpeed = sponger.bestAngle
                    (toledgeAngle2, gain);

                if (aroundSpeed > minAlignment) {
                    computeCell
                        (unselfError,
                         unselfError + gain[0], cell);
                    retrocodus =
                        lowerZoneTable[cell[0]][cell[1]];
                    if (debugEnabled) {
                        retrocodus = 1;
                    }
                }
                else {
                    // Poorly aligned boundary points are ignored on the curved path too.
                    retrocodus = 1;
                }
                if (trace) {
                    Logger.log(decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               unselfError +
                               decodeString("") +
                               (unselfError + gain[0]) +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                }

                if (retrocodus == 2) {
                    // On a curve the span test is GeometryUtils.isAngleWithinArc against the arc
                    // endpoints computed above.
                    if (GeometryUtils.isAngleWithinArc
                        (arc, sponger, ledgeCircle, odd_timsah,
                        bony, 0f)) {
                        hitObjects.add(sponger);
                        continue;
                    }
                    // Out-of-span points are dropped. Under tracing the circle and endpoints are
                    // kept in the debug fields.
                    if (! trace) continue;
                    
                    Logger.log(decodeString("") + sponger.toString() +
                               decodeString(""));
                    debugCircle = ledgeCircle;
                    debugPoint1 = odd_timsah;
                    debugPoint2 = bony;
                } // ENDif
                else if (retrocodus == 0) {
                    Logger.log(decodeString("") +
                               toString() +
                               decodeString("") +
                               sponger.toString() +
                               decodeString("") +
                               toledgeAngle2 +
                               decodeString("") +
                               aroundSpeed +
                               decodeString("") +
                               unselfError +
                               decodeString("") +
                               (unselfError + gain[0]) +
                               decodeString("") +
                               cell[0] +
                               decodeString("") +
                               cell[1] +
                               decodeString("") +
                               retrocodus);
                } // EWLSEIF
            } // WHILE
        }

        // Only the supports' coverage feeds the score. Hits change it only after refine rebuilds
        // the edge with them.
        peakValue = SignalOps.findMinMaxAll(coverage)[0];

        // E.g. peak 0.8 and scaleRatio 20 give 16, above the default minWeight of 10.
        weight = (peakValue * scaleRatio);
        return weight;
    } // ENDcomputeWeight
            
    public void computeCell(float topDistance, float baseDistance, int[] coordinates)
    {
        boolean debugEnabled = RelatedToken.debugEnabled;

        int xCoord, yCoord;
        
        // Buckets with b = bandWidth: below -3b is 0, below -b is 1, below b is 2, below 3b is 3,
        // else 4. A boundary value falls in the upper cell; e.g. b = 2 gives -3 → 1, 2 → 3, 6 → 4.
        if (topDistance < -bandWidth * 3)
            xCoord = 0;
        else if (topDistance < -bandWidth)
            xCoord = 1;
        else if (topDistance < bandWidth)
            xCoord = 2;
        else if (topDistance < bandWidth * 3) {
            xCoord = 3;
            if (debugEnabled) xCoord = 4;
        }
        else
            xCoord = 4;
        
        // The second coordinate uses the same buckets on the offset plus gain.
        if (baseDistance < -bandWidth * 3)
            yCoord = 0;
        else if (baseDistance < -bandWidth)
            yCoord = 1;
        else if (baseDistance < bandWidth)
            yCoord = 2;
        else if (baseDistance < bandWidth * 3) {
            yCoord = 3;
            if (debugEnabled) yCoord = 4;
        }
        else
            yCoord = 4;
        coordinates[0] = xCoord;
        coordinates[1] = yCoord;
    } // ENDcomputeCell

    public void markCoverage(int center, float aroundSpeed, float width)
    {
        // change range to integer values
        int next;
        // The plateau runs from center minus the truncated width to center plus it. Ramps of
        // (int)(aroundSpeed·width) cells then fall by 1/width per cell.
        int intWidth = (int) width;
        int end = coverage.length - 1;
        int range = (int) (aroundSpeed * width);
        // All four bounds are clamped to [0, end], so marks near either end are cut off rather
        // than wrapped.
        int outleft = FloatMath.max
            (0, FloatMath.min(end, center - intWidth));
        int outleft2 = FloatMath.max(0, FloatMath.min
            (end, center - intWidth - range));
        int outright2 = FloatMath.max
            (0, FloatMath.min(end, center + intWidth));
        int outright = FloatMath.max
            (0, FloatMath.min(end, center + intWidth + range));
        float contribution;
        
        // Left ramp; e.g. center 10, width 3 and aroundSpeed 0.5 give intWidth 3, range 1,
        // outleft2 6 and outleft 7, so cell 6 gets 0.5 - 1/3 ≈ 0.17.
        for (next = outleft2; next < outleft; next++) {
            contribution =
                aroundSpeed -
                (FloatMath.abs(outleft - next)/width);
            // Taking the maximum keeps overlapping marks from several supports from adding up.
            coverage[next] = FloatMath.max
                (coverage[next], contribution);
        } 

        // we mark once more the central points

        for (next = outleft; next < outright2; next++) {
            // Plateau cells, 7 through 12 in the example, take the full alignment.
            coverage[next] =
                FloatMath.max(coverage[next], aroundSpeed);
        }
        
        // The right ramp starts at outright2 itself and its bound is inclusive, so in the example
        // cell 13 gets 0.5 and cell 14 about 0.17.
        for (next = outright2; next <= outright; next++) {
            contribution = aroundSpeed -
                (FloatMath.abs(outright2 - next)/width);
            coverage[next] = FloatMath.max
                (coverage[next], contribution);
        }
    } // ENDmarkCoverage

    /**
       This method generates the descendants of the current ExtendedEdge.
    */
    public DList buildChildEdges(boolean trace)
    {
        DList childEdges = new DList();

        Enumeration candidates;
        ExtendedEdge ponger;
        
        float[] ledgeGain = new float[1];
        FlowFieldObject candidate, startSupport, endSupport;
        float tokoseposo = bandWidth*3;
        
        float toledgeAngle = 0;
        float aroundSpeed;
        float dist;
        float vedgeAngle = arc.getAngleCopy();

        if (disabled) {
            // disabled stops the growth step with an exception.
            throw new RuntimeException(decodeString(""));
        }

        // Growth happens only at the two ends: the first support can gain a predecessor and the
        // last a successor.
        startSupport = (FlowFieldObject) pointSupport.getFirst();
        endSupport = (FlowFieldObject) pointSupport.getLast();
        
        // Candidates for the front come from the start support's data list.
        candidates = startSupport.getDataList().elements();
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            LSegment segi = new LSegment(arc.getCenterX(), arc.getCenterY(),
                                                arc.getAngleCopy(), arc.getLength());
            // Candidates projecting within half the length plus 0.01 lie beside the edge rather
            // than beyond its end, and are passed over.
            float rangi = segi.getLength()/2f + 0.01f;
            Point timsah = new Point();
            while (candidates.hasMoreElements()) {
                candidate = (FlowFieldObject) candidates.nextElement();
                GeometryUtils.toLocalFrame
                    (segi, candidate, timsah);
                if (FloatMath.abs(timsah.getX3()) <= rangi) continue;
                // Alignment is probed toward the same normal that computeWeight uses on a straight
                // edge.
                aroundSpeed = candidate.bestAngle
                    (FloatMath.wrapToPi(vedgeAngle -
                                            1.5707964f), ledgeGain);
                dist = FloatMath.abs(timsah.getY3());
                if (trace) {
                    Logger.log(decodeString("") + candidate.toString() +
                                 decodeString("") + aroundSpeed +
                                 decodeString("") + ledgeGain[0] +
                                 decodeString("") + dist);
                }
                // A candidate joins only if its gain reaches the line; e.g. gain 3 passes at
                // distance 2.5 and fails at 3.5.
                if (aroundSpeed > minAlignment && ledgeGain[0] >= dist) {
                    // The child gets pointSupport.copy() with the candidate added at the front,
                    // and is then built and refined through the sequence constructor.
                    PointSupportSeq pointSupport2 = pointSupport.copy();
                    pointSupport2.addFirst(candidate);
                    ponger = new ExtendedEdge(pointSupport2).refineEdge();
                    // A child whose refinement lost more than half of this edge's supports is
                    // logged and dropped; e.g. with 7 supports the limit is 3, so losing 4 drops
                    // it.
                    if (PdaUtils.listDifference
                        (getSupportItems(),
                         ponger.getSupportItems()).size() >
                        getSupportItems().size()/2 ) {
                        Logger.log(decodeString("") +
                                   toString() +
                                             decodeString("") +
                                             ponger.toString() +
                                             decodeString("") +
                                             candidate.toString());
                        continue;
                    }
                    if (trace) {
                        Logger.log(decodeString("") + ponger.toString());
                    }
                    // Accepted children gather here unsorted until the end.
                    childEdges.add(ponger);
                }
            }
        }
        else {
            OrientedPoint odd_timsah = new OrientedPoint();
            OrientedPoint bony = new OrientedPoint();
            GeometryUtils.arcEndpoints(arc, odd_timsah, bony);
            Circle ledgeCircle = new Circle(0f, 0f, 0f);
            arc.toCircle(ledgeCircle);
            while (candidates.hasMoreElements()) {
                candidate = (FlowFieldObject) candidates.nextElement();
                
                // On a curve, candidates within the arc's span are passed over.
                if (GeometryUtils.isAngleWithinArc
                    (arc, candidate, ledgeCircle, 
                    odd_timsah, bony, 0f)) {
                    continue;
                }
                float dist2 = GeometryUtils.squaredDistance(candidate, startSupport);
                float edist2 = GeometryUtils.squaredDistance(candidate, endSupport);
                // Only candidates nearer the start support than the end support are tried from
                // this side.
                if (dist2 < edist2) {
                    toledgeAngle = FloatMath.atan2
                        (ledgeCircle.getY3() - candidate.getY3(),
                         candidate.getX3() - ledgeCircle.getX3());
                    if (arc.getCurvature() < 0)
                        toledgeAngle = FloatMath.wrapToPi
                            (toledgeAngle + 3.1415927f);

                    aroundSpeed = candidate.bestAngle
                        (toledgeAngle, ledgeGain);

                    if (trace) {
                        GeometryUtils.closestPointOnCircle
                            (ledgeCircle, candidate, odd_timsah);
                        float nerk = GeometryUtils.distance
                            (candidate, odd_timsah);
                        Logger.log
                            (decodeString("") +
                             candidate.toString() + 
                             decodeString("") +
                             aroundSpeed + 
                             decodeString("") +
                             ledgeGain[0] + 
                             decodeString("") +
                             nerk);
                    }
                    if (aroundSpeed > minAlignment) {
                        GeometryUtils.closestPointOnCircle
                            (ledgeCircle, candidate, odd_timsah);
                        float nerk = GeometryUtils.distance
                            (candidate, odd_timsah);
                        // The distance from the candidate to its nearest point on the circle must
                        // not exceed the gain.
                        if (ledgeGain[0] >= nerk) {
                            PointSupportSeq pointSupport2 = pointSupport.copy();
                            pointSupport2.addFirst(candidate);
                            ponger = new ExtendedEdge
                                (pointSupport2).refineEdge();
                            if (PdaUtils.listDifference
                                (getSupportItems(),
                                 ponger.getSupportItems()).size() >
                                getSupportItems().size()/2 ) {
                                Logger.log(decodeString("") +
                                                   toString() +
                                                   decodeString("") +
                                                   ponger.toString() +
                                                   decodeString("") +
                                                   candidate.toString());
                                continue;
                            }
                            if (trace) {
                                Logger.log(decodeString("") + ponger.toString());
                            }
                            childEdges.add(ponger);
                        }
                    }
                } // ENDif closer to the start support
            } // ENDwhile
        }
        
        // The end side mirrors the start side, with addLast and the two end supports swapped.
        candidates = endSupport.getDataList().elements();
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            LSegment segi = new LSegment(arc.getCenterX(), arc.getCenterY(),
                                                arc.getAngleCopy(), arc.getLength());
            float rangi = segi.getLength()/2f + 0.01f;
            Point timsah = new Point();
            while (candidates.hasMoreElements()) {
                candidate = (FlowFieldObject) candidates.nextElement();
                GeometryUtils.toLocalFrame
                    (segi, candidate, timsah);
                if (FloatMath.abs(timsah.getX3()) <= rangi) continue;
                aroundSpeed = candidate.bestAngle
                    (FloatMath.wrapToPi(vedgeAngle -
                                            1.5707964f), ledgeGain);
                dist = FloatMath.abs(timsah.getY3());
                if (trace) {
                    Logger.log(decodeString("") + candidate.toString() +
                                 decodeString("") + aroundSpeed +
                                 decodeString("") + ledgeGain[0] +
                                 decodeString("") + dist);
                }
                if (aroundSpeed > minAlignment && ledgeGain[0] >= dist) {
                    PointSupportSeq pointSupport2 = pointSupport.copy();
                    pointSupport2.addLast(candidate);
                    ponger = new ExtendedEdge(pointSupport2).refineEdge();
                    if (PdaUtils.listDifference
                        (getSupportItems(),
                         ponger.getSupportItems()).size() >
                        getSupportItems().size()/2 ) {
                        Logger.log(decodeString("") +
                                   toString() +
                                             decodeString("") +
                                             ponger.toString() +
                                             decodeString("") +
                                             candidate.toString());
                        continue;
                    }
                    if (trace) {
                        Logger.log(decodeString("") + ponger.toString());
                    }
                    childEdges.add(ponger);
                }
            }
        }
        else {
            OrientedPoint odd_timsah = new OrientedPoint();
            OrientedPoint bony = new OrientedPoint();
            GeometryUtils.arcEndpoints(arc, odd_timsah, bony);
            Circle ledgeCircle = new Circle(0f, 0f, 0f);
            arc.toCircle(ledgeCircle);
            while (candidates.hasMoreElements()) {
                candidate = (FlowFieldObject) candidates.nextElement();
                
                if (GeometryUtils.isAngleWithinArc
                (arc, candidate, ledgeCircle, 
                odd_timsah, bony, 0f)) {
                    continue;
                }
                float dist2 = GeometryUtils.squaredDistance(candidate, endSupport);
                float edist2 = GeometryUtils.squaredDistance(candidate, startSupport);
                // Only candidates nearer the end support than the start support are tried from
                // this side.
                if (dist2 < edist2) {
                    toledgeAngle = FloatMath.atan2
                        (ledgeCircle.getY3() - candidate.getY3(),
                         candidate.getX3() - ledgeCircle.getX3());
                    if (arc.getCurvature() < 0)
                        toledgeAngle = FloatMath.wrapToPi
                            (toledgeAngle + 3.1415927f);
                    aroundSpeed = candidate.bestAngle
                        (toledgeAngle, ledgeGain);

                    if (trace) {
                        GeometryUtils.closestPointOnCircle
                            (ledgeCircle, candidate, odd_timsah);
                        float nerk = GeometryUtils.distance
                            (candidate, odd_timsah);
                        
                        Logger.log
                            (decodeString("") +
                             candidate.toString() + 
                             decodeString("") +
                             aroundSpeed + 
                             decodeString("") +
                             ledgeGain[0] + 
                             decodeString("") +
                             nerk);
                    }
                    if (aroundSpeed > minAlignment) {
                        GeometryUtils.closestPointOnCircle
                            (ledgeCircle, candidate, odd_timsah);
                        float nerk = GeometryUtils.distance
                            (candidate, odd_timsah);
                        if (ledgeGain[0] >= nerk) {
                            PointSupportSeq pointSupport2 = pointSupport.copy();
                            pointSupport2.addLast(candidate);
                            ponger = new ExtendedEdge
                                (pointSupport2).refineEdge();
                            if (PdaUtils.listDifference
                                (getSupportItems(),
                                 ponger.getSupportItems()).size() >
                                getSupportItems().size()/2 ) {
                                Logger.log(decodeString("") +
                                                   toString() +
                                                   decodeString("") +
                                                   ponger.toString() +
                                                   decodeString("") +
                                                   candidate.toString());
                                continue;
                            }
                            if (trace) {
                                Logger.log(decodeString("") + ponger.toString());
                            }
                            childEdges.add(ponger);
                        }
                    }
                } // ENDif closer to the end support
            } // ENDwhile
        }
        // Children are ordered by ExtendedEdgeComparator and kept in sortedEdges; collectChain
        // takes them in this order.
        Sorting.sort(childEdges, sortPredicate);
        sortedEdges = childEdges;

        return childEdges;
    } // ENDbuildChildEdges

    /**
     * Starts a chain in a new list. The edge itself is not added, only its descendants.
     */
    public DList getChain() {
        return collectChain(new DList());
    } // ENDgetChain

    public DList collectChain(DList chain)
    {
        // trail is only reset here.
        trail = new DList();
        ExtendedEdge ponger, ponger1 =
            refineEdge();
        Enumeration chainSeachers;
        ExtendedEdge ponger2;
        DList childChain;
        // Children are grown from the refined edge, not from this one.
        DList childEdges = ponger1.buildChildEdges(false);

        // No children ends the chain with what has been gathered so far.
        if (childEdges.size() == 0)
            return chain;

        for (chainSeachers = childEdges.elements();
                 chainSeachers.hasMoreElements(); ) {
            ponger = (ExtendedEdge)
                chainSeachers.nextElement();
            // The first sorted child whose weight falls below minWeight ends the whole search, not
            // just that child.
            if (ponger.getWeight() < minWeight) {
                return chain;
            }
                
            // A child whose supports are all already in the refined parent, e.g. one that only
            // dropped points, is passed over.
            if (PdaUtils.listDifference
                (ponger.getSupportItems(),
                 ponger1.getSupportItems()).size() == 0) {
                continue;
            }
			
            // Only the first acceptable child is followed. It is appended, and its own chain
            // continues in the same list, depth first with no backtracking.
            chain.add(ponger);
            ponger2 = ponger;
            childChain = ponger2.collectChain(chain);
            return childChain;
        }
        return chain;
    } // ENDcollectChain

    /**
     * True when both neighbours are null, or when vamp strictly outweighs every non-null
     * neighbour; ties give false, e.g. weights 5, 7, 7. vamp must be non-null whenever a neighbour
     * is.
     */
    public static boolean isStrongest(ExtendedEdge a, ExtendedEdge vamp,
                                      ExtendedEdge b)
    {
        if (a == null && b == null)
            return true;
        
        if (a == null) {
            if (vamp.getWeight() > b.getWeight())
                return true;
            else
                return false;
        }
        else if (b == null) {
            if (vamp.getWeight() > a.getWeight())
                return true;
            else
                return false;
        }
        else {
            if (vamp.getWeight() > a.getWeight() &&
                vamp.getWeight() > b.getWeight())
                return true;
            else
                return false;
        }
    } // ENDisStrongest

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encoded)
    {
        // Each character is XORed with a key that repeats every five positions, so the result has
        // the input's length and applying the method twice returns the input.
        char[] characters = encoded.toCharArray();
        int length = characters.length;

        for (int j = 0; j < length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 75;
                    break;
            }
            characters[j] ^= key;
        }

        return new String(characters);
    } // ENDdecodeString

}
