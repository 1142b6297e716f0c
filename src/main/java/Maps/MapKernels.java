/*
 * Builds named grid results as compositions of Ops primitives, each reading one or more fields
 * from an input Map through Ops.map and combining them with gating, min/max accumulation, sends,
 * reads and comparisons. Geometry helpers turn row and column fields into bearings and Euclidean
 * distances, and the compass tests and iterativeBlend reuse them. Field names are passed through
 * decryptString before every lookup, except in the four geometry wrappers, which pass literals
 * straight to Ops.map. The only shared state is the static thresholds, which the angle and range
 * tests read.
 */
package Maps;

public class MapKernels extends Ops {

    /**
     * Half-width in degrees of each compass window, so a window spans 2 * 25 = 50 degrees around
     * its centre.
     */
    static int angleTolerance = 25; // +-
    static int sizeLimit = 50;
    /**
     * Distance threshold that iterativeBlend compares angular offsets against; labelLeq uses the
     * same number, 160, as a literal rather than through this field.
     */
    static int maxRange = 160;

public static Map readPair(Map m) {
    return Ops.read(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map edgeOf(Map m) {
    return Ops.edge(Ops.map(m, decryptString("")));
}

public static Map faceIdOf(Map m) {
    return Ops.faceId(Ops.map(m, decryptString("")));
}

/**
 * Pairs m with Ops.swap(m), keeps Ops.min of the two concatenation orders only where both sides
 * are positive, otherwise 0, and enumerates the result.
 */
public static Map minPositiveSum(Map m) {
    Map other = Ops.swap(m);
    return Ops.enumerate(Ops.ifelse(
            Ops.and(Ops.plusp(m), Ops.plusp(other)), Ops.min(Ops.concat(m, other), Ops.concat(other, m)), 0));
}

public static Map minPositiveSumMapped(Map m) {
    return minPositiveSum(Ops.map(m, decryptString("")));
}

public static Map accumMinPair(Map m) {
    return Ops.accumMin(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map equalityGate(Map m) {
    return Ops.and(Ops.eq(Ops.map(m, decryptString("")), Ops.map(m, decryptString(""))),
            Ops.map(m, decryptString("")));
}


/**
 * The result is set only where the value field is set, the proof field equals its Ops.accumMax
 * over the gated values, and the last field is set; all three must hold.
 */
public static Map maxAccumGate(Map m) {
    Map maxVal = Ops.map(m, decryptString(""));
    Map maxProof = Ops.map(m, decryptString(""));
    return Ops.and(maxVal, Ops.and(Ops.eq(Ops.accumMax(Ops.gate(maxProof, maxVal),
            Ops.map(m, decryptString(""))), maxProof), Ops.map(m, decryptString(""))));
}

public static Map quantizeBucket(Map m) {
    Map raw = Ops.map(m, decryptString(""));
    // Shifts by 135 and splits into 90-wide steps; for example, a raw value of 45 gives 180 / 90 =
    // 2 and 315 gives 450 / 90 = 5.
    Map bucket = Ops.div(Ops.add(raw, 135), 90);
    // Bucket 5 is folded back to 1, so the step after the last wraps onto the first and the
    // buckets behave like quarters of a circle.
    return Ops.ifelse(Ops.eq(bucket, 5), 1, bucket);
}

public static Map gatedRead(Map m) {
    return Ops.gate(Ops.read(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) ), Ops.map(m, decryptString("")));
}

public static Map gatedSwap(Map m) {
    return Ops.gate(Ops.swap(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) ), Ops.map(m, decryptString("")));
}

public static Map sendPair(Map m) {
    return Ops.send(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")));
}

public static Map compressPointer(Map m) {
    return Ops.compressPtr(Ops.map(m, decryptString("")));
}

public static Map readPairCopy(Map m) {
    return Ops.read(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) );
}

public static Map swapPair(Map m) {
    return Ops.swap(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map gatePair(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map gatePairAlt(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) );
}

public static Map sendPairAlt(Map m) {
    return Ops.send(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map compressPointerAlt(Map m) {
    return Ops.compressPtr(Ops.map(m, decryptString("")));
}

/**
 * dispGrid is sent along a field of m, and the result is gated by another field of m; readPairWith
 * supplies dispGrid from m itself.
 */
public static Map gateSend(Map m, Map dispGrid) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.send(dispGrid, Ops.map(m, decryptString("")) ));
}

/**
 * Cells where m is positive keep their own row and column values, and other cells are gated out;
 * the base row and column come from Ops.fetch at m. Ops.atand receives the column delta first and
 * the reversed row delta second, so decreasing rows count as forward.
 */
public static Map bearingAngle(Map m, Map fromRS, Map fromCS) {
    Map isFromNZ = Ops.plusp(m);
    Map fromRSNZ = Ops.gate(fromRS, isFromNZ);
    Map fromCSNZ = Ops.gate(fromCS, isFromNZ);
    Map fromRowBase = Ops.fetch(fromRS, m);
    Map fromColBase = Ops.fetch(fromCS, m);
    return Ops.atand(Ops.sub(fromCSNZ, fromColBase), Ops.sub(fromRowBase, fromRSNZ));
}

/**
 * Uses the same gating and fetch as bearingAngle, so a cell's distance and bearing refer to the
 * same pair of points; the sign of each delta does not matter once it is squared.
 */
public static Map distanceTriple(Map m, Map fromRS, Map fromCS) {
    Map isFromNZ = Ops.plusp(m);
    Map fromRSNZ = Ops.gate(fromRS, isFromNZ);
    Map fromCSNZ = Ops.gate(fromCS, isFromNZ);
    Map fromRowBase = Ops.fetch(fromRS, m);
    Map fromColBase = Ops.fetch(fromCS, m);
    Map dy = Ops.sub(fromRSNZ, fromRowBase);
    Map dx = Ops.sub(fromColBase, fromCSNZ);
    return Ops.sqrt(Ops.add(Ops.mul(dy, dy), Ops.mul(dx, dx)));
}

/**
 * p2 and p3 are each fetched twice, once through m and once through p1, and the atand argument
 * order matches bearingAngle so both helpers share one angle convention.
 */
public static Map angleBetweenPoints(Map m, Map p1, Map p2, Map p3) {
    Map p2Col = Ops.fetch(p2, m);
    Map p3Col = Ops.fetch(p3, m);
    Map p2Row = Ops.fetch(p2, p1);
    Map p3Row = Ops.fetch(p3, p1);
    return Ops.atand(Ops.sub(p3Col, p3Row), Ops.sub(p2Row, p2Col));
}

public static Map distanceBetweenPoints(Map m, Map p1, Map p2, Map p3) {
    Map p2Col = Ops.fetch(p2, m);
    Map p3Col = Ops.fetch(p3, m);
    Map p2Row = Ops.fetch(p2, p1);
    Map p3Row = Ops.fetch(p3, p1);
    // x2 - x1
    Map dx = Ops.sub(p2Col, p2Row);
    // y2 - y1
    Map dy = Ops.sub(p3Row, p3Col);
    return Ops.sqrt(Ops.add(Ops.mul(dx, dx), Ops.mul(dy, dy)));
}

/**
 * These four wrappers fill the coordinate arguments by calling Ops.map with literal names, without
 * going through decryptString.
 */
public static Map bearingAngleOfMap(Map m) {
    return bearingAngle(m, Ops.map(m, ""), Ops.map(m, "") );
}

public static Map distanceOfMap(Map m) {
    return distanceTriple(m, Ops.map(m, ""), Ops.map(m, "") );
}

public static Map bearingAngleFrom(Map m, Map base) {
    return angleBetweenPoints(m, base, Ops.map( base, ""), Ops.map( base, "") );
}

public static Map distanceFrom(Map m, Map base) {
    return distanceBetweenPoints(m, base, Ops.map( base, ""), Ops.map( base, "") );
}

public static Map isNearNorth(Map m) {
    Map gridRel2D = Ops.map(m, decryptString(""));
    // The angle is read from the relative-position field rather than from m.
    Map angle = Ops.map(gridRel2D, decryptString(""));
    /**
     * Unit circle, marked cardinal directions:
     0 | 360
     315   45
     270 -- 90
     225  135
     180 | 180
     */
    return Ops.and( Ops.or( Ops.lt(angle, angleTolerance), Ops.gt(angle, 360 - angleTolerance)) ,
            Ops.plusp(gridRel2D)
    );
}

public static Map isNearSouth(Map m) {
    Map angle = Ops.map(Ops.map(m, decryptString("")), decryptString(""));
    // The window is open at both ends: with a tolerance of 25, only angles strictly between 155
    // and 205 pass, provided Ops.lt and Ops.gt are strict.
    return Ops.and( Ops.lt(angle, 180 + angleTolerance),
            Ops.gt(angle, 180 - angleTolerance));
}

public static Map isNearEast(Map m) {
    Map angle = Ops.map(Ops.map(m, decryptString("")), decryptString(""));
    return Ops.and( Ops.lt(angle, 90 + angleTolerance),
            Ops.gt(angle, 90 - angleTolerance));
}

public static Map isNearWest(Map m) {
    Map angle = Ops.map(Ops.map(m, decryptString("")), decryptString(""));
    return Ops.and( Ops.lt(angle, 270 + angleTolerance),
            Ops.gt(angle, 270 - angleTolerance));
}

public static Map gateAlt1(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

public static Map gateAlt2(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

public static Map gateAlt3(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

public static Map gateAlt4(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

public static Map maxPair(Map m) {
    return Ops.max(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
}

public static Map maxPairAlt(Map m) {
    return Ops.max(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

/**
 * Where m is zero, the cell takes the value sent from the target field; every other cell keeps its
 * own value.
 */
public static Map selectIfZero(Map m) {
    Map zeroTarget = Ops.map(m, decryptString(""));
    Map zeroAction = Ops.send(zeroTarget, m);
    return Ops.ifelse(Ops.zerop(m), zeroAction, m);
}

/**
 * Two-stage selection: first keep the cells whose sum equals the Ops.accumMin of the sums over the
 * groups in fromValues. Then, among those gated cells, keep the ones equal to the group's
 * Ops.accumMax, so ties on the minimum are broken by the largest second field.
 */
public static Map stableMatch(Map from, Map toOriginal) {
    Map fromValues = Ops.gate(Ops.map(from, decryptString("")), toOriginal);
    Map fromSums = Ops.map(from, decryptString(""));
    Map m1 = Ops.eq(fromSums, Ops.accumMin(fromSums, fromValues));
    Map m2 = Ops.gate(Ops.map(from, decryptString("")), m1);
    return Ops.eq(m2, Ops.accumMax(m2, fromValues));
}

public static Map stableMatchSelf(Map from) {
    return stableMatch(from, Ops.map(from, decryptString("") ));
}

/**
 * Both fields are gated by the same mask, each is sent along the other, and the larger of the two
 * sends is kept.
 */
public static Map maxCross(Map from1, Map to) {
    Map m1 = Ops.gate(Ops.map(from1, decryptString("")), to);
    Map m2 = Ops.gate(Ops.map(from1, decryptString("")), to);
    return Ops.max(Ops.send(m1, m2), Ops.send(m2, m1));
}

public static Map maxCrossAnd(Map from1, Map to) {
    return maxCross(from1, Ops.and(to, Ops.map(from1, decryptString(""))));
}

public static Map maxCrossSelf(Map from1) {
    return maxCross(from1, Ops.map(from1, decryptString("") ));
}

public static Map compressPointerThird(Map m) {
    return Ops.compressPtr(Ops.map(m, decryptString("")));
}

public static Map stableMatchAlt(Map from1) {
    return stableMatch(from1, Ops.map(from1, decryptString("") ));
}

public static Map maxCrossAlt(Map start) {
    return maxCross(start, Ops.map(start, decryptString("") ));
}

public static Map maxCrossAndAlt(Map start, Map and) {
    return maxCross(start, Ops.and(and, Ops.map(start, decryptString(""))));
}

public static Map iterativeBlend(Map m) {
    Map[] s1 = {Ops.map(m, decryptString("")), Ops.map(m, decryptString("")), Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) };
    Map[] s2 = {Ops.map(m, decryptString("")), Ops.map(m, decryptString("")), Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) };
    // dist holds maxRange in every cell, so every cell is compared against the same threshold.
    Map output = Ops.C(m, 0);
    Map dist = Ops.C(m, maxRange);

    Map zeroOriginal = Ops.plusp(Ops.map(m, decryptString("")));
    Map withIdentity = Ops.map(Ops.map(m, decryptString("")), decryptString(""));
    // Accumulate cells whose angular offset to any of the four sources exceeds the range
    for (int i = 0; i < s2.length; i ++) {
        // Each of the four passes pairs s2[i] with s1[i], and only cells where s1[i] is positive
        // can be set. Results are ORed, so a cell once set stays set for the remaining passes.
        Map withFrom = bearingAngleFrom(s2[i], s1[i]);
        output = Ops.or(Ops.and(Ops.gt(Ops.osub(withIdentity, withFrom), dist),
                Ops.and(zeroOriginal, Ops.plusp(s1[i]))), output);
    }
    return output;
}

public static Map maxSendPair(Map m) {
    Map key = Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")));
    Map val = Ops.send(Ops.map(m, decryptString("")), key);
    return Ops.max(key, val);
}

/**
 * closure2dPair, closure2dAlt and closure2dAltTwo share a body apart from the looked-up field
 * names.
 */
public static Map closure2dPair(Map m) {
    Map transposeList = Ops.map(m, decryptString(""));
    Map transposeMask = Ops.map(m, decryptString(""));
    Map transposedList = Ops.closure2d(transposeList, transposeMask);
    return transposedList;
}

public static Map equalsFetch(Map m) {
    return Ops.eq(Ops.fetch(m, m), Ops.map(m, decryptString("")));
}

public static Map gatePairWith(Map m) {
    return Ops.gate(m, Ops.map(m, decryptString("")));
}

/**
 * Each cell takes the smaller of its own nonzero minimum and the minimum fetched at its source.
 * That minimum becomes the divisor Ops.normalize uses to scale org to 100.
 */
public static Map normalizeMin(Map m) {
    Map src = Ops.map(m, decryptString(""));
    Map org = Ops.map(src, decryptString(""));
    Map val = Ops.map(m, decryptString(""));
    Map accumMinNZ = Ops.accumMinNZ(org, val);
    return Ops.normalize(org, Ops.min(Ops.fetch(accumMinNZ, src), accumMinNZ), 100);
}

public static Map gatePairBoth(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")), Ops.map(m, decryptString("")) );
}

public static Map gateNotPlusp(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")),
            Ops.not(Ops.plusp(Ops.map(m, decryptString(""))) ));
}

public static Map closure2dAlt(Map m) {
    Map transposeList = Ops.map(m, decryptString(""));
    Map transposeMask = Ops.map(m, decryptString(""));
    Map transposedList = Ops.closure2d(transposeList, transposeMask);
    return transposedList;
}

public static Map gatePairD(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) );
}

public static Map closure2dAltTwo(Map m) {
    Map transposeList = Ops.map(m, decryptString(""));
    Map transposeMask = Ops.map(m, decryptString(""));
    Map transposedList = Ops.closure2d(transposeList, transposeMask);
    return transposedList;
}

public static Map iterativeMinNonZero(Map m) {
    Map self = Ops.map(m, decryptString(""));
    Map from = Ops.map(m, decryptString(""));
    // toZero marks the cells still open; the loop ends only once Ops.gor finds none left.
    Map toZero = Ops.plusp(from);
    Map withIdentity = Ops.map(Ops.map(m, decryptString("")), decryptString(""));

    Map all = Ops.C(m, 0);

    // Repeatedly take the nearest smaller non-zero value until no cell is left open
    while (Ops.gor(toZero)) {
        // Only open cells take part in the per-group nonzero minimum, so a cell closed in an
        // earlier pass no longer lowers later minimums.
        Map rowMin = Ops.accumMinNZ(Ops.gate(withIdentity, toZero), self);

        Map atZero = Ops.eq(withIdentity, rowMin);
        Map fAtIdentity = Ops.and(atZero, Ops.plusp(rowMin));
        // A cell closes when its own value is the positive group minimum; the other cells in the
        // group stay open for the next pass.
        toZero = Ops.andNot(toZero, fAtIdentity);
        // all is overwritten only when the new minimum is positive and strictly below the cell's
        // own value, so a cell keeps the last smaller minimum it saw.
        all = Ops.ifelse(Ops.and(Ops.plusp(rowMin), Ops.lt(rowMin, withIdentity)),
                rowMin, all);
    }
    Map zeroOriginal = Ops.and(Ops.plusp(from), Ops.plusp(all));
    // Returns the gap to that smaller value, for example 40 - 25 = 15. Cells with no positive
    // source or no recorded minimum return 0.
    return Ops.ifelse(zeroOriginal, Ops.sub(withIdentity, all), 0);
}

public static Map accumMaxGate(Map m) {
    Map org = Ops.map(m, decryptString(""));
    // The mask holds cells that are positive and equal to the Ops.accumMax of their group; their
    // second field is then spread again by accumMax.
    Map mask = Ops.and(Ops.eq(org, Ops.accumMax(org,
            Ops.map(m, decryptString("")))), Ops.plusp(org));
    Map gate1 = Ops.gate(Ops.map(Ops.map(m, decryptString("")), decryptString("")), mask);
    return Ops.accumMax(gate1, Ops.map(m, decryptString("")));
}

public static Map ltFetchGate(Map m) {
    Map org = Ops.map(m, decryptString(""));
    Map lt1 = Ops.lt(Ops.map(org, decryptString("")), Ops.map(m, decryptString("")));
    Map mask = Ops.and(lt1, Ops.plusp(org));
    // A cell passes only if it meets the comparison and the cell its org field points at also
    // passes.
    return Ops.and(mask, Ops.fetch(mask, org));
}

public static Map gatePairE(Map m) {
    return Ops.gate(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) );
}

public static Map gateGreater(Map m) {
    Map out = m;
    // Keeps m only where it is greater than the looked-up field; other cells are gated out.
    out = Ops.gate(out, Ops.gt(out, Ops.map(m, decryptString(""))));
    return out;
}

public static Map normalizeSquared(Map m) {
    Map d = Ops.map(m, decryptString(""));
    return Ops.normalize(Ops.map(m, decryptString("")), Ops.map(d, decryptString("")), 100);
}

public static Map propagateLabels(Map m) {
    Map start = Ops.map(m, decryptString(""));
    Map startBoolean = Ops.plusp(start);

    Map startMin = Ops.map(start, decryptString(""));
    Map target = Ops.map(m, decryptString(""));

    // First round: start cells whose minimum equals the nonzero group minimum over target.
    Map diagPossible = Ops.and(Ops.eq(startMin, Ops.accumMinNZ(startMin, target)), startBoolean);
    // A target stays available only where exactly one first-round cell falls in its group, as
    // counted by accumSum and compared to 1 after Ops.mem.
    Map diagPossibleGate = Ops.gate(target, Ops.eq(Ops.mem(Ops.accumSum(diagPossible, target), decryptString("")), 1) );

    // Second round repeats the minimum test over the start cells the first round did not take,
    // grouped by the targets still available.
    Map diag = Ops.and(
            Ops.eq(startMin, Ops.accumMinNZ(Ops.gate(startMin, Ops.andNot(startBoolean, diagPossible)), diagPossibleGate)),
            startBoolean
    );
    Map diagGate = Ops.gate(diagPossibleGate, Ops.eq(Ops.mem(Ops.accumSum(Ops.and(diag, Ops.plusp(diagPossibleGate)), diagPossibleGate), decryptString("")), 1));

    // Third round excludes both earlier rounds, so a start cell is claimed by at most one round.
    // The final AND also requires the cell that start points at to be claimed.
    Map pOrDiag = Ops.or( diagPossible, Ops.or( diag, Ops.and(
            Ops.eq(startMin, Ops.accumMinNZ(Ops.gate(startMin, Ops.andNot(startBoolean, Ops.or(diagPossible, diag))), diagGate)),
            startBoolean
    )));
    return Ops.and(pOrDiag, Ops.fetch(pOrDiag, start));
}

public static Map gateAccumMin(Map m) {
    return Ops.gate(Ops.accumMin(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) ), Ops.map(m, decryptString("")));
}

public static Map leqStab(Map m) {
    Map org1 = Ops.map(m, decryptString(""));
    // Ops.maxStabN(org1, 1) is the comparison baseline; the second field further restricts the
    // result.
    return Ops.and(Ops.leq(org1, Ops.maxStabN(org1, 1)), Ops.map(m, decryptString("")));
}

public static Map readPairWith(Map m) {
    return gateSend(m, Ops.map(m, decryptString("")));
}

public static Map closure2dThird(Map m) {
    return Ops.closure2d(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) );
}

public static Map maxCrossOfStable(Map m) {
    Map stable = stableMatch(m, Ops.map(m, decryptString("")));
    return maxCrossAnd(m, stable);
}

public static Map leqStabSimple(Map m) {
    return Ops.leq(Ops.map(m, decryptString("")),
            Ops.maxStabN(Ops.map(m, decryptString("")), 1));
}

public static Map labelLeq(Map m) {
    // Ridge extraction uses the fixed 160 threshold, and Ops.labelcc labels the connected parts of
    // the result; accumMin then reduces each label to one value.
    Map lineOrigin = Ops.mem(Ops.ridgeRaw(m, Ops.map(m, decryptString("")), 160), decryptString(""));
    Map lineFiltered = Ops.mem(Ops.gate(Ops.accumMin(Ops.map(m, decryptString("")),
            Ops.labelcc(lineOrigin)), lineOrigin), decryptString(""));

    return Ops.leq(Ops.map(m, decryptString("")), Ops.maxStabN(lineFiltered, 1));
}

public static Map distanceRead(Map m) {
    Map mask = Ops.mem(Ops.gate(Ops.accumMax(Ops.map(m, decryptString("")),
            Ops.map(m, decryptString("")) ), Ops.map(m, decryptString("")) ), decryptString(""));
    // org keeps cells at or above the stabilised maximum of the gated mask.
    Map org = Ops.geq(Ops.map(m, decryptString("")), Ops.maxStabN(mask, 1));
    // Distances are taken on the complement of m and kept only where org is set. The final line
    // compares each org cell's own distance with the value read through Ops.link(org).
    Map src = Ops.gate(Ops.distance(Ops.not(m)), org);
    return Ops.leq(Ops.distance(org), Ops.read(src, Ops.link(org)));
}

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decryptString(String s) {
        // Each character is XORed with a key chosen by its position modulo 5: positions 0 and 5
        // use 27, and positions 1 and 6 use 68. Because XOR is its own inverse, running the output
        // through again restores the input.
        char[] c = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 125;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
            i++;
        } while (i < c.length);
        return new String(c);
    }

}
