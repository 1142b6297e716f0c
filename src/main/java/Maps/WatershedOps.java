/*
 * Builds watershed-style segmentation steps from Ops primitives on Map grids; most steps take a
 * view of a map through Ops.map with a decoded name string and then combine masks. A graph stage
 * runs in buildPartition: extractEdges lists labelled adjacencies, collectPairs scans neighbour
 * label views into Helpers.Edge pairs, addReversedPairs and findTransitivePairs extend that list,
 * and partitionByPairs packs the result into four per-label slot maps. computeWatershedMask is a
 * separate pipeline that links edge and seed cells, registers intermediates through Ops.mem, and
 * sends gradient pointers across region boundaries. The static threshold is the only state shared
 * between calls.
 */
package Maps;

import java.util.Vector;

public class WatershedOps extends Ops {

    /**
     * Distance cutoff read by computeWatershedMask on each call; because it is static and
     * non-final, changing it affects every later call.
     */
    static int threshold = 10;

    /**
     * Two views of edges are combined: one serves as the mask directly, and the other passes
     * through Ops.dirDiff and is kept only where it is above 150.
     */
    public static Map selectRidges(Map edges) {
        return Ops.and(Ops.map(edges, decode("")),
                Ops.gt(Ops.dirDiff(Ops.map(edges, decode(""))), 150));
    }
    /**
     * The cutoff is 1.5 times the accumulated minimum. A minimum of 20 gives 30, so an edge value
     * of 25 survives if it is also below the neighbour weight read from weights, while 35 is
     * dropped. The candidates are masked by ridges before Ops.accumMax, and the accumulated result
     * is masked by ridges again.
     */
    public static Map accumulateEdges(Map edges, Map labels, Map weights) { 
        Map ridges = Ops.map(edges, decode(""));
        Map gated_edges = Ops.gate(Ops.map(edges, decode("")), ridges);
        Map edge_values = Ops.map(edges, decode(""));
        Map min_edge_value = Ops.accumMin(edge_values, gated_edges);
        Map weight_nbr = Ops.read(weights, Ops.map(edges, decode("")));
        Map min_edge_1_5 = Ops.mul(min_edge_value, 1.5F);
        return Ops.and(
            Ops.accumMax(
                Ops.and(
                    Ops.and(
                            Ops.lt(edge_values, min_edge_1_5),
                            Ops.lt(edge_values, weight_nbr)
                    ),
                    ridges
                ),
                Ops.map(edges, decode(""))
            ),
            ridges
        );
    }
    /**
     * Gates one view of gate by the map itself, then reads that gated result at positions given by
     * a second view.
     */
    public static Map gateMap(Map gate) {
        Map gate_swapped = Ops.gate(Ops.map(gate, decode("")), gate);
        Map swap_gate_nonzero = Ops.read(gate_swapped, Ops.map(gate, decode("")));
        return swap_gate_nonzero;
    }
    /**
     * The swapped edge view is gated by a four-argument view that also takes labels and weights.
     */
    public static Map gateSwappedMap(Map edges, Map labels, Map weights) {
        Map swap_edge = Ops.swap(Ops.map(edges, decode("")));
        Map swapped_edge_gated = Ops.gate(swap_edge, Ops.map(edges, decode(""), labels, weights));
        return swapped_edge_gated;
    }
    /**
     * sendMulti with 4 splits transfer_color into subregion maps. Each map is gated to keep the
     * cells whose label, fetched at the subregion id, differs from their own labels value. The
     * result array is sized from the set, so no subregion is dropped, and the returned set shares
     * the grid of edges.
     */
    public static LabelledMapSet groupByLabel(Map edges, Map labels, Map weights) {
        Map labels_greater_than_zero = Ops.plusp(labels);
        Map transfer_color = Ops.map(edges, decode(""), labels_greater_than_zero, weights);
        Map porous_slice = Ops.map(edges, decode(""));
        LabelledMapSet subRegionMaps = Ops.sendMulti(transfer_color, porous_slice, 4);
        Map[] result = new Map[subRegionMaps.size()];
        for (int i = 0; i < subRegionMaps.size(); i++) {
        	Map subregion_id = subRegionMaps.get(i);
        	Map one_region = Ops.gate(subregion_id, Ops.neq(Ops.fetch(labels, subregion_id), labels));
        	result[i] = one_region;
        }
        return new LabelledMapSet(edges.grid, decode(""), result);
	}
    /**
     * mapvFirst through mapvFourth each recompute the whole Ops.mapv result and keep one element,
     * so calling all four repeats the work four times; index 3 needs at least four entries.
     */
    public static Map mapvFirst(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(0);
    }
    public static Map mapvSecond(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(1);
    }
    public static Map mapvThird(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(2);
    }
    public static Map mapvFourth(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(3);
    }
    /**
     * For each of the four sources, neighbour labels are taken in increasing order. The outer loop
     * takes the smallest positive neighbour value through gminz, and the inner loop splits that
     * mask by own label, smallest first, recording one Edge per group. Both loops depend on andNot
     * removing the processed mask so that the Ops.gor test eventually fails. Pairs found from
     * different sources may repeat and are not filtered here.
     */
    static Vector collectPairs(Map edges, Map labels, Map weights) {
        Vector pairs = new Vector();
        Map labelMap = Ops.map(edges, decode(""));
        String[] labelSources = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode("")};
        for (int src = 0; src < labelSources.length; src++) {
            Map neighborLabel = Ops.map(edges, labelSources[src], labels, weights);
            Map neighborAsLabel = Ops.fetch(labelMap, neighborLabel);
            Map nonZero = Ops.plusp(neighborLabel);

            while (Ops.gor(nonZero)) {
                Map minMask = Ops.eq(neighborLabel, Ops.gminz(neighborLabel, nonZero));
                nonZero = Ops.andNot(nonZero, minMask);

                while (Ops.gor(minMask)) {
                    int labelVal = Ops.gminz(labelMap, minMask);
                    Map lblMask = Ops.eq(labelMap, labelVal);
                    minMask = Ops.andNot(minMask, lblMask);
                    // gmax picks a single neighbour label per group, so a label touching several
                    // neighbour values inside the same minMask is paired only with the largest.
                    int nbrLabel = Ops.gmax(neighborAsLabel, lblMask);
                    pairs.addElement(new Helpers.Edge(labelVal, nbrLabel));
                }
            }
        }
        return pairs;
    }
    /**
     * Returns only the added reversed edges, not the input. Each reversal is skipped if it is
     * already in the input or already added, with equality taken from Helpers.Edge through
     * Vector.contains: input (1,2),(2,1),(3,4) yields just (4,3).
     */
    public static Vector addReversedPairs(Vector pairs) {
        Vector reversed = new Vector();
        for (int p = 0; p < pairs.size(); p++) {
            Helpers.Edge orig = (Helpers.Edge) pairs.elementAt(p);
            Helpers.Edge rev = new Helpers.Edge(orig.to, orig.from);
            if (!reversed.contains(rev) && !pairs.contains(rev))
                reversed.addElement(rev);
        }
        return reversed;
    }
    /**
     * For every ordered pair of distinct entries where the first ends where the second starts, the
     * span (ea.from, eb.to) and its reverse become candidates, and the ea.from != eb.to test drops
     * loops such as (1,2),(2,1). blocked is true when neither direction appears in adjEdges, so
     * only spans that are not direct adjacencies are added. Example: (1,2),(2,3) with no 1-3 edge
     * in adjEdges adds (1,3) and (3,1). A single quadratic pass, not repeated to a fixed point.
     */
    public static Vector findTransitivePairs(Vector pairs, Vector adjEdges) {
        Vector transitive = new Vector();
        for (int a = 0; a < pairs.size(); a++) {
            Helpers.Edge ea = (Helpers.Edge) pairs.elementAt(a);
            for (int b = 0; b < pairs.size(); b++) {
                Helpers.Edge eb = (Helpers.Edge) pairs.elementAt(b);
                if (b != a && eb.from == ea.to && ea.from != eb.to) {
                    Helpers.Edge newPair = new Helpers.Edge(ea.from, eb.to);
                    Helpers.Edge revPair = new Helpers.Edge(eb.to, ea.from);
                    boolean hasFwd = adjEdges.contains(newPair);
                    boolean hasRev = adjEdges.contains(revPair);
                    boolean blocked = !hasFwd && !hasRev;
                    if (!transitive.contains(newPair) && !pairs.contains(newPair) && blocked)
                        transitive.addElement(newPair);
                    if (!transitive.contains(revPair) && !pairs.contains(revPair) && blocked)
                        transitive.addElement(revPair);
                }
            }
        }
        return transitive;
    }
    /**
     * Each edge fills the first of labelCount slots whose value at index e.from is still 0, so
     * edges (5,1),(5,2),(5,3) set slots 0, 1 and 2 at index 5. A source with more partners than
     * slots loses the extras. A target of 0 leaves its slot reading as empty, so the next edge
     * from the same source reuses that slot. e.from must be a valid index into each topRow grid.
     */
    public static LabelledMapSet partitionByPairs(Map edges, Vector allEdges, int labelCount) {
        Map[] regions = new Map[labelCount];
        for (int r = 0; r < labelCount; r++)
            regions[r] = new Map(edges, decode(""));

        DataGrid[] accum = new DataGrid[labelCount];
        for (int r = 0; r < labelCount; r++)
            accum[r] = regions[r].topRow();

        for (int a = 0; a < allEdges.size(); a++) {
            Helpers.Edge e = (Helpers.Edge) allEdges.elementAt(a);
            for (int r = 0; r < labelCount; r++) {
                if (accum[r].getValueAt(e.from) == 0) {
                    accum[r].setValueAt(e.from, e.to);
                    break;
                }
            }
        }
        return new LabelledMapSet(edges.grid, decode(""), regions);
    }
    /**
     * The argument roles shift: for collectPairs, adjPairs becomes edges and pluspCheck becomes
     * labels. The reversed pairs must already be in allPairs before findTransitivePairs so that
     * chains can form in both directions. The four slots passed to partitionByPairs cap how many
     * partners each label keeps.
     */
    public static LabelledMapSet buildPartition(Map adjPairs, Map pluspCheck, Map labels) {
        Vector adjEdges = listEdges(Ops.plusp(pluspCheck));
        Vector gridPairs = collectPairs(adjPairs, pluspCheck, labels);
        Vector allPairs = app.codec.ImageUtils.concat(gridPairs, addReversedPairs(gridPairs));
        Vector transitivePairs = findTransitivePairs(allPairs, adjEdges);
        Vector combined = app.codec.ImageUtils.concat(allPairs, transitivePairs);
        return partitionByPairs(adjPairs, combined, 4);
    }

    public static Map mapvAltFirst(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(0);
    }
    public static Map mapvAltSecond(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(1);
    }
    public static Map mapvAltThird(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(2);
    }
    public static Map mapvAltFourth(Map edges, Map labels, Map weights) {
        return Ops.mapv(edges, decode(""), labels, weights).get(3);
    }
    /**
     * Adjacency values are visited smallest first. For each value p, the edge runs from the id at
     * the smallest label under p's cells to the id at the largest, and p is stored as the edge
     * label. nz loses p's cells before any other check, so the Integer.MAX_VALUE branch, taken
     * when gminz finds nothing under pmask, can record a (0,0) edge and still let the loop
     * advance.
     */
    static Vector extractEdges(Map adjMap, Map labels) {
        Vector edges = new Vector();
        Map labelsAsId = Ops.map(adjMap, decode(""));
        Map nz = Ops.plusp(adjMap);
        while (Ops.gor(nz)) {
            int p = Ops.gminz(adjMap, nz);
            Map pmask = Ops.eq(adjMap, p);
            nz = Ops.andNot(nz, pmask);
            int q = Ops.gminz(labels, pmask);
            if (q == java.lang.Integer.MAX_VALUE) {
                edges.addElement(new Helpers.Edge(0, 0));
                continue;
            }
            Map qmask = Ops.eq(labels, q);
            Map pmaxMask = Ops.eq(labels, Ops.gmax(labels, pmask));
            Helpers.Edge e = new Helpers.Edge(
                    Ops.gmax(labelsAsId, qmask),
                    Ops.gmax(labelsAsId, pmaxMask));
            e.label = p;
            edges.addElement(e);
        }
        return edges;
    }
    /**
     * Both arguments are derived from adjMap alone; the labels view is two map steps deep.
     */
    static Vector listEdges(Map adjMap) {
        return extractEdges(Ops.map(adjMap, decode("")),
                Ops.map(Ops.map(adjMap, decode("")), decode("")));
    }
    /**
     * Each pass combines a fresh drawLink view with the running result through Ops.min, so the
     * result builds up across passes; minOverWindowAlt repeats the same steps with its own name
     * strings.
     */
    public static Map minOverWindow(Map labels, Map weights, Map heights) {
        Map result = Ops.drawLink(Ops.map(labels, decode(""), weights, heights));
        String labelFuncs[] = new String[]{
                decode(""),
                decode(""),
                decode("")};
        for (int i = 0; i < 2; i++) {
            result = Ops.min(
                    Ops.drawLink(Ops.map(labels, labelFuncs[i], weights, heights)),
                    result);
        }
        return result;
    }
    public static Map minOverWindowAlt(Map labels, Map weights, Map heights) {
        Map result = Ops.drawLink(Ops.map(labels, decode(""), weights, heights));
        String labelFuncs[] = new String[]{
                decode(""),
                decode(""),
                decode("")};
        for (int i = 0; i < 2; i++) {
            result = Ops.min(
                    Ops.drawLink(Ops.map(labels, labelFuncs[i], weights, heights)),
                    result);
        }
        return result;
    }

    public static Map dilateNeighbors(Map a) {
        return Ops.map(a, decode(""), Ops.map(a, decode("")), Ops.map(a, decode("")));
    }
    public static Map erodeNeighbors(Map a) {
        return Ops.map(a, decode(""), Ops.map(a, decode("")), Ops.map(a, decode("")));
    }
    /**
     * The gradient helpers read from a.nearestAncestor() rather than from a itself.
     */
    public static Map gradientX(Map a) {
        return Ops.map(a.nearestAncestor(), decode(""));
    }
    public static Map halfGradientX(Map a) {
        return Ops.div(Ops.map(a.nearestAncestor(), decode("")), 4);
    }
    /**
     * The two weight views feed both operands of sendMin. The chosen labels are kept only where
     * the weight fetched at that label differs from the cell's own _weightA value.
     */
    public static Map gateNeighborLabels(Map labels) {
        Map _weightA = Ops.map(labels, decode(""));
        Map _weightB = Ops.map(labels, decode(""));
        Map minLabel = Ops.sendMin(
                Ops.map(labels, decode(""), _weightA, _weightB),
                Ops.map(labels, decode(""), _weightA, _weightB));
        Map _region = Ops.fetch(_weightA, minLabel);
        return Ops.gate(minLabel, Ops.neq(_region, _weightA));
    }
    /**
     * Same sendMin construction as gateNeighborLabels, without the final gate.
     */
    public static Map sendMinPair(Map labels) {
        Map a = Ops.map(labels, decode(""));
        Map b = Ops.map(labels, decode(""));
        return Ops.sendMin(Ops.map(labels, decode(""), a, b),
                Ops.map(labels, decode(""), a, b));
    }
    /**
     * Sums four plusp masks of directional views, so if plusp yields 0 or 1 each cell ends up
     * holding a count from 0 to 4.
     */
    public static Map sumQuadrants(Map edges, Map labels, Map weights) {
        return Ops.add(
                Ops.add(
                        Ops.plusp(Ops.map(edges, decode(""), labels, weights)),
                        Ops.plusp(Ops.map(edges, decode(""), labels, weights))),
                Ops.add(
                        Ops.plusp(Ops.map(edges, decode(""), labels, weights)),
                        Ops.plusp(Ops.map(edges, decode(""), labels, weights)))
        );
    }
    public static Map paddedMap(Map weights) {
        return Ops.map(weights, decode(""), Ops.map(weights, decode("")), Ops.map(weights, decode("")));
    }
    /**
     * Adds the plusp mask of labels on top of a three-input view.
     */
    public static Map addPlus(Map labels, Map materials, Map penalties) {
        return Ops.add(Ops.map(labels, decode(""), materials, penalties), Ops.plusp(labels));
    }
    public static Map expandNeighbors(Map a) {
        return Ops.map(a, decode(""), Ops.map(a, decode("")), Ops.map(a, decode("")));
    }
    public static Map gradientY(Map a) {
        return Ops.map(a.nearestAncestor(), decode(""));
    }
    public static Map halfGradientY(Map a) {
        return Ops.div(Ops.map(a.nearestAncestor(), decode("")), 2);
    }
    public static Map sumNeighbors(Map a) {
        Map _weightA = Ops.map(a, decode(""));
        Map _weightB = Ops.map(a, decode(""));
        return Ops.map(a, decode(""), _weightA, _weightB);
    }
    public static Map sumNeighborsAlt(Map a) {
        return Ops.map(a, decode(""), Ops.map(a, decode("")), Ops.map(a, decode("")));
    }
    public static Map computeWatershedMask(Map edges, Map labels) {
        // Seeds are the positive labels; merging them with edges gives the field that every later
        // link, distance and ridge step works on.
        Map seeds = Ops.plusp(labels);
        Map merged = Ops.or(edges, seeds);
        Ops.mem(merged, decode(""));
        Map links = Ops.link(merged);
        Map gradPtr = Ops.linkPtr(merged);
        Map dist = Ops.distance(merged);
        // Fixed local ridge cutoff, kept separate from the static threshold field.
        int ridgeThreshold = 120;
        Map ridgeMask = Ops.ridgeRaw(merged, Ops.direction(merged), ridgeThreshold);
        // The nested ifelse calls give seeds priority: a cell that is both seed and edge gets 2,
        // an edge-only cell gets 1, and any other cell gets 0.
        Map seedings = Ops.ifelse(seeds, 2, Ops.ifelse(edges, 1, 0));
        Ops.mem(seedings, decode(""));
        Map evolve = Ops.read(seedings, links);
        Ops.mem(evolve, decode(""));
        Map evolveSwapped = Ops.swap(evolve);
        Ops.mem(evolveSwapped, decode(""));
        Map watershed = Ops.read(labels, links);
        Ops.mem(watershed, decode(""));
        Map watershed_exv = Ops.swap(watershed);
        Ops.mem(watershed_exv, decode(""));
        // Keeps cells where evolve is 1 and its swapped copy is 2, and only where ridgeMask also
        // holds.
        Map regionPermission = Ops.and(Ops.and(Ops.eq(evolve, 1), Ops.eq(evolveSwapped, 2)), ridgeMask);
        Ops.mem(regionPermission, decode(""));
        // distRegion holds the minimum nonzero distance grouped by watershed_exv, and
        // isRegionMinDist marks the cells that match it.
        Map distRegion = Ops.accumMinNZ(dist, watershed_exv);
        Map isRegionMinDist = Ops.eq(distRegion, dist);
        Ops.mem(isRegionMinDist, decode(""));
        // Uses the static threshold, 10 by default: with a strict comparison, a distance of 9
        // passes and 10 does not.
        Map withinThreshold = Ops.lt(dist, threshold);
        Ops.mem(withinThreshold, decode(""));
        Map selectedGradients = Ops.and(Ops.and(isRegionMinDist, withinThreshold), regionPermission);
        Ops.mem(selectedGradients, decode(""));
        Map idx = Ops.zindex1d(merged);
        Map regionToNearPtr = Ops.accumMinNZ(idx, Ops.gate(watershed_exv, selectedGradients));
        // result is not used
        Ops.eq(regionToNearPtr, idx);
        // sel leaves out the region-minimum test, so dest covers every permitted cell within the
        // threshold; the swapped pointers are gated by sel, and sendMax merges them onto gradPtr.
        Map sel = Ops.and(withinThreshold, regionPermission);
        Map dest = Ops.gate(Ops.swap(gradPtr), sel);
        return Ops.sendMax(dest, gradPtr);
    }
    /**
     * Compares against the literal 10, not the static threshold field.
     */
    public static Map isBelowTen(Map a) {
        return Ops.lt(Ops.map(a, decode("")), 10);
    }

    // XOR-decodes an obfuscated string literal with a five-value cycling key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            // The key depends only on i % 5, so positions 0, 5 and 10 share 105 and position 7
            // uses 38.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
