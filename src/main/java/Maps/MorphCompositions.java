/*
 * Combines maps derived from the argument into new masks and values. Most methods take one map m,
 * derive several maps from it through map, and merge them with boolean calls (and, or, not,
 * andNot), accumulators (accumMax, accumMin, accumMinNZ, accumSum) and selectors (ifelse, gate).
 * squaredDistance takes two maps and is reused by ridgeDetect. sumShrinkLabel starts from m's
 * nearest ancestor, not from m. No method keeps state between calls.
 */
package Maps;

public class MorphCompositions extends Ops {

    public static Map thickenEdges(Map m) {
        Map dil = map(m, decryptString(""));
        // The edge mask keeps only the cells that are set in dil and not set in m.
        Map edge = and(dil, not(m));
        return accumMax(edge, map(m, decryptString("")));
    }

    public static Map innerBoundary(Map m) {
        Map dil = map(m, decryptString(""));
        return andNot(dil, map(m, decryptString("")));
    }

    /**
     * complementDilation has the same body.
     */
    public static Map complement(Map m) { return not(map(m, decryptString(""))); }

    public static Map adjacentToColor(Map m) {
        Map colored = map(m, decryptString(""));
        return colorAdjacent(m, colored);
    }

    public static Map subtractDilated(Map m) {
        Map dil = map(m, decryptString(""));
        return andNot(m, dil);
    }

    public static Map notEitherDilated(Map m) {
        Map dil1 = map(m, decryptString(""));
        Map dil2 = map(m, decryptString(""));
        return not(or(dil1, dil2));
    }

    public static Map doubleDilate(Map m) {
        Map d1 = map(m, decryptString(""));
        Map d2 = map(map(m, decryptString("")), decryptString(""));
        return accumMax(d1, d2);
    }

    public static Map intersectWithSource(Map m) {
        Map dil = map(m, decryptString(""));
        return and(dil, m);
    }

    public static Map intersectDilations(Map m) {
        Map dil1 = map(m, decryptString(""));
        Map dil2 = map(m, decryptString(""));
        return and(dil1, dil2);
    }

    public static Map selectByCount(Map m) {
        Map dil = map(m, decryptString(""));
        Map dep2 = map(m, decryptString(""));
        // The constant 2 stands in for one branch of the ifelse, chosen by dil.
        return ifelse(dil, 2, dep2);
    }

    public static Map gatedShrinkSum(Map m) {
        Map shr = shrinkPt(map(m, decryptString("")));
        Map gA = gate(shr, m);
        Map dep = map(m, decryptString(""));
        Map sum = accumSum(gA, dep);
        return gate(sum, m);
    }

    public static Map unionOfMaxes(Map m) {
        Map a = map(m, decryptString(""));
        Map bOfA = map(m, decryptString(""));
        return accumMax(a, bOfA);
    }

    public static Map positiveRegion(Map m) {
        return plusp(map(m, decryptString("")));
    }

    public static Map gatedMinUnion(Map m) {
        Map a = map(m, decryptString(""));
        Map c = map(m, decryptString(""));
        return gate(accumMin(a, c), map(m, decryptString("")));
    }

    public static Map gatedMaxUnion(Map m) {
        Map a = map(m, decryptString(""));
        Map c = map(m, decryptString(""));
        return gate(accumMax(a, c), map(m, decryptString("")));
    }

    public static Map nestedGatedMax(Map m) {
        Map inner = gate(map(m, decryptString("")), map(m, decryptString("")));
        Map b = map(m, decryptString(""));
        return gate(accumMax(inner, b), map(m, decryptString("")));
    }

    public static Map ternaryVote(Map m) {
        Map base = map(m, decryptString(""));
        Map da = map(m, decryptString(""));
        Map ds = map(m, decryptString(""));
        // The order of tests matters: when base is zero the result is 0 before da or ds are
        // compared. When both da and ds equal base, the first test wins and ds is returned.
        return ifelse(zerop(base), 0,
               ifelse(eq(da, base), ds,
               ifelse(eq(ds, base), da, 0)));
    }

    public static Map squaredDistance(Map a, Map b) {
        // Both maps are split using a's width, so b's values are read as if laid out at a's width.
        // The result is the sum of the squared differences of the mod parts and of the div parts.
        Map ax = mod(a, a.width);
        Map ay = div(a, a.width);
        Map bx = mod(b, a.width);
        Map by = div(b, a.width);
        Map dx = sub(ax, bx);
        Map dy = sub(ay, by);
        return add(mul(dx, dx), mul(dy, dy));
    }

    public static Map ridgeDetect(Map m) {
        Map dil1 = map(m, decryptString(""));
        Map dil2 = map(m, decryptString(""));
        Map dil3 = map(m, decryptString(""));
        // Each intermediate goes through mem, and dil1 feeds five of the accumulations.
        Map own = mem(accumMax(map(m, decryptString("")), dil1), decryptString(""));
        Map aMin = mem(accumMinNZ(dil2, dil1), decryptString(""));
        Map aMax = mem(accumMax(dil2, dil1), decryptString(""));
        Map bMin = mem(accumMinNZ(dil3, dil1), decryptString(""));
        Map bMax = mem(accumMax(dil3, dil1), decryptString(""));
        Map distA = mem(squaredDistance(aMin, aMax), decryptString(""));
        Map distB = mem(squaredDistance(bMin, bMax), decryptString(""));
        // A cell is kept when own is positive and bMin is zero.
        Map cond1 = mem(and(plusp(own), zerop(bMin)), decryptString(""));
        // Kept when bMin is positive and equals bMax.
        Map cond2 = mem(and(plusp(bMin), eq(bMin, bMax)), decryptString(""));
        // Kept when bMin and bMax differ and the squared distance between them is greater than the
        // one between aMin and aMax.
        Map defConds = mem(and(and(plusp(bMin), neq(bMin, bMax)), gt(distB, distA)), decryptString(""));
        return or(cond1, or(cond2, defConds));
    }

    public static Map complementDilation(Map m) {
        return not(map(m, decryptString("")));
    }

    public static Map intersectMaskA(Map m) {
        return and(map(m, decryptString("")), m);
    }

    public static Map intersectMaskB(Map m) {
        return and(map(m, decryptString("")), m);
    }

    public static Map intersectAccum(Map m) {
        Map a = map(m, decryptString(""));
        Map c = map(map(m, decryptString("")), decryptString(""));
        // The final and with m keeps only cells where m is also set.
        return and(accumMax(a, c), m);
    }

    public static Map unionOfTwoPaths(Map m) {
        Map x = and(map(m, decryptString("")), map(m, decryptString("")));
        Map b = map(m, decryptString(""));
        return or(x, or(m, b));
    }

    public static Map unionPathsAlt(Map m) {
        Map da = map(m, decryptString(""));
        Map dc = map(m, decryptString(""));
        Map t = and(da, dc);
        Map b = map(m, decryptString(""));
        return or(t, or(m, b));
    }

    public static Map intersectReadAccum(Map m) {
        Map dep1 = map(m, decryptString(""));
        Map mid1 = read(map(m, decryptString("")));
        return and(accumMax(dep1, mid1), m);
    }

    public static Map subtractSelf(Map m) {
        return andNot(m, map(m, decryptString("")));
    }

    public static Map quantizeBucket(Map m) {
        Map depth = map(m, decryptString(""));
        // Example: a depth of 315 gives (315 + 135) / 90 = 5, and the eq test turns bucket 5 into
        // 1.
        Map bucket = div(add(depth, 135), 90);
        return ifelse(eq(bucket, 5), 1, bucket);
    }

    public static Map singleJointLabel(Map m) {
        Map j = map(m, decryptString(""));
        Map j1 = map(j, decryptString(""));
        Map j2 = map(j1, decryptString(""));
        Map j3 = map(j2, decryptString(""));
        // The label is computed from m together with the third step of a chain that starts from j.
        return singleJoint(m, j3);
    }

    public static Map conditionalSum(Map m) {
        Map pos1 = map(m, decryptString(""));
        Map pos2 = map(pos1, decryptString(""));
        Map pos3 = map(pos2, decryptString(""));
        Map pos4 = map(pos3, decryptString(""));
        Map condRef = map(map(m, decryptString("")), decryptString(""));
        // condRef is used both as the addend and as the condition below, so where it is zero the
        // result falls back to m.
        Map sumRef = add(pos4, condRef);
        return ifelse(condRef, sumRef, m);
    }

    public static Map gatedChainDilate(Map m) {
        Map dil = map(m, decryptString(""));
        Map chain = map(dil, decryptString(""));
        chain = map(chain, decryptString(""));
        chain = map(chain, decryptString(""));
        chain = map(chain, decryptString(""));
        // The four-step chain is gated by not(m), so its values apply where m is not set.
        return gate(chain, not(m));
    }

    public static Map gatedSwapDiff(Map m) {
        Map pos1 = map(m, decryptString(""));
        Map swapM = swap(pos1, map(m, decryptString("")));
        return gate(osub(pos1, swapM), map(m, decryptString("")));
    }

    public static Map gateBoth(Map m) {
        Map gated = map(m, decryptString(""));
        return gate(gated, map(m, decryptString("")));
    }

    public static Map gatedSumFallback(Map m) {
        Map accum = accumSum(map(m, decryptString("")), map(map(m, decryptString("")), decryptString("")));
        // Where the accumulated sum is zero and m is set, m's own value is used, and the result is
        // gated by m again.
        return gate(ifelse(and(zerop(accum), m), m, accum), m);
    }

    public static Map sumShrinkLabel(Map m) {
        // The base comes from m's nearest ancestor, while the labelled source is read from m
        // itself.
        Map base = shrinkPt(map(m.nearestAncestor(), decryptString("")));
        Map src = read(m);
        // The sum adds the shrunk base to the connected-component labels of the source.
        return accumSum(base, labelcc(src));
    }

    // XOR with a repeating five-value key
    private static String decryptString(String s) {
        char[] c = s.toCharArray();
        { int x = 0; while (x < c.length) { c[x] ^= (char)(x % 5 == 0 ? 0x1B : x % 5 == 1 ? 0x3F : x % 5 == 2 ? 0x5A : x % 5 == 3 ? 0x51 : 0x1F); x++; } }
        return new String(c);
    }
}
