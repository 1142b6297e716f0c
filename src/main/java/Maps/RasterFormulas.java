/*
 * Builds raster pipelines as static methods: each reads planes out of a source map with map,
 * passes them through the element-wise, pointer and ray operations inherited from Ops, and returns
 * the last map produced. Most public methods are thin wrappers that feed shared package-private
 * helpers: the arc checks, the angle and bend checks, labelGate, enumerateAlt and accumShrink.
 * ridgeSkeleton chains ray, distance and partner tests, and arcSegmentCheck writes a side result
 * back with enmap. The three iterate methods repeat a fetch-and-accumulate step until gor over neq
 * reports no change. Every string literal handed to map, enmap, mem, the Map constructor and
 * DebugLog first passes through decodeString.
 */
package Maps;

/**
 * The class has no fields, so it holds no state of its own. Shared state comes in only through
 * Ops.controlFlag, which the iterate loops read, and through the enmap calls that take the source
 * map.
 */
public class RasterFormulas extends Ops {
    /**
     * Derives one plane from the source and gives both the source and that plane to ridgeRaw with
     * the constant 120. The ridge map is returned as is.
     */
    public static Map ridgeFilter(Map source) {
        Map ridgeInput = map(source, decodeString(""));
        Map ridge = ridgeRaw(source, ridgeInput, 120);
        return ridge;
    }

    /**
     * Takes two planes from the same source and combines them with and.
     */
    public static Map intersectMaps(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = and(first, second);
        return result;
    }

    /**
     * Gates a value plane by a mask plane, both taken from the source.
     */
    public static Map gateMaps(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    /**
     * The mask here is a second-level lookup: map is applied to the source, then again to that
     * result. The values still come straight from the source.
     */
    public static Map readMasked(Map source) {
        Map values = map(source, decodeString(""));
        Map base = map(source, decodeString(""));
        Map mask = map(base, decodeString(""));
        Map result = read(values, mask);
        return result;
    }

    /**
     * Builds the same nested mask as readMasked but applies gate instead of read.
     */
    public static Map gateReadMasked(Map source) {
        Map values = map(source, decodeString(""));
        Map base = map(source, decodeString(""));
        Map mask = map(base, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    /**
     * Applies swap to one plane of the source. swapPlane has the same body.
     */
    public static Map swapFlags(Map source) {
        Map values = map(source, decodeString(""));
        Map result = swap(values);
        return result;
    }

    /**
     * Takes start and end planes and returns rayDist between them. ridgeSkeleton makes the same
     * call with ridge and its swap.
     */
    public static Map rayDistance(Map source) {
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map result = rayDist(from, to);
        return result;
    }

    /**
     * sendMin reduces values onto the target plane. The reduced map is then read back through a
     * separate pointer plane with fetch, so the pointer plane decides which reduced entry each
     * element receives.
     */
    public static Map fetchMinSend(Map source) {
        Map values = map(source, decodeString(""));
        Map targets = map(source, decodeString(""));
        Map minimum = sendMin(values, targets);
        Map pointers = map(source, decodeString(""));
        Map result = fetch(minimum, pointers);
        return result;
    }

    /**
     * Keeps a distance only when it is below three times the limit and also below 20. With a limit
     * of 5 the scaled bound is 15, so a distance of 12 passes and 16 fails. With a limit of 10 the
     * scaled bound is 30, so the fixed 20 is the one that decides.
     */
    public static Map rangeTest(Map source) {
        Map distance = map(source, decodeString(""));
        Map limit = map(source, decodeString(""));
        Map scaled = mul(limit, 3);
        Map belowScaled = lt(distance, scaled);
        Map belowMax = lt(distance, 20);
        Map result = and(belowScaled, belowMax);
        return result;
    }

    /**
     * Runs checkray twice over the same origin and direction pair: first against the source itself
     * in mode 0, then against a separate obstacle plane in mode 1. Both counts must stay under
     * their bounds. For example, 2 and 4 pass, while 3 blocked fails whatever the obstacle count
     * is.
     */
    public static Map dualRayCheck(Map source) {
        Map origins = map(source, decodeString(""));
        Map directions = map(source, decodeString(""));
        Map blocked = checkray(origins, directions, source, 0);
        Map obstacles = map(source, decodeString(""));
        Map obstacleHits = checkray(origins, directions, obstacles, 1);
        Map fewBlocked = lt(blocked, 3);
        Map fewObstacles = lt(obstacleHits, 5);
        Map result = and(fewBlocked, fewObstacles);
        return result;
    }

    /**
     * The two masks are combined with and before gating, so a value survives only where both masks
     * allow it.
     */
    public static Map gateAndMaps(Map source) {
        Map values = map(source, decodeString(""));
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map both = and(first, second);
        Map result = gate(values, both);
        return result;
    }

    public static Map swapPlane(Map source) {
        Map values = map(source, decodeString(""));
        Map result = swap(values);
        return result;
    }

    /**
     * plusp of the count plane becomes the gate mask for the value plane.
     */
    public static Map gatePositive(Map source) {
        Map values = map(source, decodeString(""));
        Map counts = map(source, decodeString(""));
        Map positive = plusp(counts);
        Map result = gate(values, positive);
        return result;
    }

    /**
     * Applies plusp to one source plane. positiveFlag has the same body.
     */
    public static Map positiveMask(Map source) {
        Map values = map(source, decodeString(""));
        Map result = plusp(values);
        return result;
    }

    /**
     * Pairs ridge elements with partners found by swap. It keeps only pairs whose ray is clear of
     * blockers and obstacles and is short compared with the nearest pair at the same ridge target.
     * It stores two results in the source through enmap and returns the partner map.
     */
    public static Map ridgeSkeleton(Map source) {
        Map base = map(source, decodeString(""));
        Map values = map(source, decodeString(""));
        Map readMask = map(base, decodeString(""));
        // The ridge is a value plane read through a mask derived from base and then gated by a
        // second mask from base. Both masks depend on base, not on the source directly.
        Map readValues = read(values, readMask);
        Map gateMask = map(base, decodeString(""));
        Map ridge = gate(readValues, gateMask);
        // The swapped ridge is the ray end for every later ray test and for rayDist. Changing
        // ridge or swapped here therefore changes every test below.
        Map swapped = swap(ridge);
        // These are the same two checkray counts as in dualRayCheck, with the same bounds of 3 and
        // 5 applied below.
        Map blocked = checkray(ridge, swapped, source, 0);
        Map obstacles = map(source, decodeString(""));
        Map obstacleHits = checkray(ridge, swapped, obstacles, 1);
        Map fewBlocked = lt(blocked, 3);
        Map fewObstacles = lt(obstacleHits, 5);
        Map clearRay = and(fewBlocked, fewObstacles);
        Map distance = rayDist(ridge, swapped);
        // sendMin collects the smallest distance per ridge target, and fetch hands that minimum
        // back through the ridge map. Each element can then compare its own distance with its
        // group's minimum.
        Map nearest = sendMin(distance, ridge);
        Map nearestDistance = fetch(nearest, ridge);
        // A ray is short when it is below three times the group minimum and below 20. With a
        // minimum of 4 the bound is 12. With a minimum of 8 the product, 24, is capped by the
        // fixed 20.
        Map scaled = mul(nearestDistance, 3);
        Map belowScaled = lt(distance, scaled);
        Map belowMax = lt(distance, 20);
        Map shortRay = and(belowScaled, belowMax);
        Map accepted = and(clearRay, shortRay);
        // Only elements passing both the clearance and the length tests survive. Swapping the
        // survivors again and applying plusp marks the elements whose partner also survived.
        Map acceptedRidge = gate(ridge, accepted);
        Map partners = swap(acceptedRidge);
        Map paired = plusp(partners);
        Map pairedRidge = gate(ridge, paired);
        // These two enmap calls are the only outlet for pairedRidge and paired. The caller
        // receives partners, which is computed before the final gate.
        enmap(source, pairedRidge, decodeString(""));
        enmap(source, paired, decodeString(""));
        return partners;
    }

    /**
     * Uses the three-argument form of map, which takes two decoded names. mapTripleAlt has the
     * same body.
     */
    public static Map mapTriple(Map source) {
        Map result = map(source, decodeString(""), decodeString(""));
        return result;
    }

    public static Map mapTripleAlt(Map source) {
        Map result = map(source, decodeString(""), decodeString(""));
        return result;
    }

    /**
     * Applies compressPtr to one pointer plane. compressPointersAlt repeats this.
     */
    public static Map compressPointers(Map source) {
        Map pointers = map(source, decodeString(""));
        Map result = compressPtr(pointers);
        return result;
    }

    public static Map compressPointersAlt(Map source) {
        Map pointers = map(source, decodeString(""));
        Map result = compressPtr(pointers);
        return result;
    }

    /**
     * compressVal takes the pointer plane first and the value plane second.
     */
    public static Map compressValues(Map source) {
        Map pointers = map(source, decodeString(""));
        Map values = map(source, decodeString(""));
        Map result = compressVal(pointers, values);
        return result;
    }

    /**
     * Draws with the two-argument drawline between a start plane and an end plane. drawLinesA,
     * drawLinesB and drawLinesC share this body.
     */
    public static Map drawLines(Map source) {
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map result = drawline(from, to);
        return result;
    }

    /**
     * Reads the value plane through two-dimensional pointers with fetch2d. The B, C and D variants
     * below share this body.
     */
    public static Map fetchNeighborsA(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = fetch2d(values, pointers);
        return result;
    }

    public static Map fetchNeighborsB(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = fetch2d(values, pointers);
        return result;
    }

    public static Map fetchNeighborsC(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = fetch2d(values, pointers);
        return result;
    }

    public static Map fetchNeighborsD(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = fetch2d(values, pointers);
        return result;
    }

    /**
     * Sends origins to targets, converts the sent map with pointwise, evaluates arcRefLeft over
     * the source at the given radius, and reads the arc result back at the targets with fetch2d.
     * arcRightCheck differs only in calling arcRefRight. The callers below invoke both with
     * identical arguments and radius 3.
     */
    static Map arcLeftCheck(Map source, Map origins, Map targets, int radius) {
        Map sent = send(origins, targets);
        Map pointwiseMap = pointwise(sent);
        Map arc = arcRefLeft(source, pointwiseMap, radius);
        Map result = fetch2d(arc, targets);
        return result;
    }

    static Map arcRightCheck(Map source, Map origins, Map targets, int radius) {
        Map sent = send(origins, targets);
        Map pointwiseMap = pointwise(sent);
        Map arc = arcRefRight(source, pointwiseMap, radius);
        Map result = fetch2d(arc, targets);
        return result;
    }

    /**
     * Compares the mean of the first orientation pair with the mean of the second. When obtwn
     * finds the first mean outside the span of secondA and secondB, zerop selects 360, and the
     * strict lt then fails for any limit up to 360. Otherwise the osub difference is tested. With
     * a limit of 60, a difference of 45 passes and 75 fails. The mask is applied last.
     */
    static Map angleWithin(Map mask, Map firstA, Map firstB, Map secondA, Map secondB, int limit) {
        Map firstMean = omean(firstA, firstB);
        Map secondMean = omean(secondA, secondB);
        Map difference = osub(firstMean, secondMean);
        Map between = obtwn(firstMean, secondA, secondB);
        Map outside = zerop(between);
        Map angle = ifelse(outside, 360, difference);
        Map withinLimit = lt(angle, limit);
        Map result = and(withinLimit, mask);
        return result;
    }

    /**
     * Reads the mask and four orientation planes and applies angleWithin with a limit of 60.
     */
    public static Map angleFilter(Map source) {
        Map mask = map(source, decodeString(""));
        Map firstA = map(source, decodeString(""));
        Map firstB = map(source, decodeString(""));
        Map secondA = map(source, decodeString(""));
        Map secondB = map(source, decodeString(""));
        Map result = angleWithin(mask, firstA, firstB, secondA, secondB, 60);
        return result;
    }

    /**
     * gateMatched, gateComplement, gateDirect, gateInverse, gateRegionA, gateRegionB and
     * gateSimple all run this same gate of one plane by another.
     */
    public static Map gateMatched(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    public static Map gateComplement(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    /**
     * Runs the right and left arc checks at radius 3 and sends points each way with sendPts. max
     * keeps a result that arrives from either direction. bidirectionalPointsAlt repeats this body.
     */
    public static Map bidirectionalPoints(Map source) {
        Map origins = map(source, decodeString(""));
        Map targets = map(source, decodeString(""));
        Map right = arcRightCheck(source, origins, targets, 3);
        Map left = arcLeftCheck(source, origins, targets, 3);
        Map rightToLeft = sendPts(right, left);
        Map leftToRight = sendPts(left, right);
        Map result = max(rightToLeft, leftToRight);
        return result;
    }

    /**
     * Reverses the second mean and the ray direction by adding 180 and reducing mod 360; a
     * direction of 300 becomes 480, then 120. meanDifference compares the first mean with the
     * reversed second mean. Each turn measures a mean against the direction or its reverse, and
     * osub from 180 turns it into a bend. The two bends are summed and checked against bendLimit.
     */
    static Map angleRangeCheck(Map mask, Map direction, Map firstA, Map firstB, Map secondA, Map secondB, int meanLimit, int bendLimit) {
        Map firstMean = omean(firstA, firstB);
        Map secondMean = omean(secondA, secondB);
        Map secondShifted = add(secondMean, 180);
        Map secondOpposite = mod(secondShifted, 360);
        Map meanDifference = osub(firstMean, secondOpposite);
        Map directionShifted = add(direction, 180);
        Map oppositeDirection = mod(directionShifted, 360);
        Map firstTurn = osub(firstMean, direction);
        Map secondTurn = osub(secondMean, oppositeDirection);
        Map firstBend = osub(180, firstTurn);
        Map secondBend = osub(180, secondTurn);
        Map totalBend = add(firstBend, secondBend);
        // Both limits are strict. With both set to 60, a mean difference of 59 passes and 60
        // fails, and the same holds for the bend sum.
        Map meanOk = lt(meanDifference, meanLimit);
        Map bendOk = lt(totalBend, bendLimit);
        Map bothOk = and(meanOk, bendOk);
        Map result = and(bothOk, mask);
        return result;
    }

    /**
     * The ray direction comes from rayDir between the start and end planes. It is then checked
     * together with four orientation planes, using 60 for both the mean limit and the bend limit.
     */
    public static Map angleRayCheck(Map source) {
        Map mask = map(source, decodeString(""));
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map direction = rayDir(from, to);
        Map firstA = map(source, decodeString(""));
        Map firstB = map(source, decodeString(""));
        Map secondA = map(source, decodeString(""));
        Map secondB = map(source, decodeString(""));
        Map result = angleRangeCheck(mask, direction, firstA, firstB, secondA, secondB, 60, 60);
        return result;
    }

    public static Map gateDirect(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    public static Map gateInverse(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    public static Map bidirectionalPointsAlt(Map source) {
        Map origins = map(source, decodeString(""));
        Map targets = map(source, decodeString(""));
        Map right = arcRightCheck(source, origins, targets, 3);
        Map left = arcLeftCheck(source, origins, targets, 3);
        Map rightToLeft = sendPts(right, left);
        Map leftToRight = sendPts(left, right);
        Map result = max(rightToLeft, leftToRight);
        return result;
    }

    /**
     * Scores two ways of matching the four angles to the ray. The straight match pairs firstA with
     * the direction and secondB with its reverse; the crossed match pairs firstB with the
     * direction and secondA with the reverse. Each turn is taken from 180 with sub and the pair is
     * summed. For example, turns of 170 and 160 give bends of 10 and 20, totalling 30. The smaller
     * total is tested against the limit.
     */
    static Map arcSegmentCheck(Map source, Map mask, Map direction, Map firstA, Map firstB, Map secondA, Map secondB, int limit) {
        Map directionShifted = add(direction, 180);
        Map oppositeDirection = mod(directionShifted, 360);
        Map firstATurn = osub(firstA, direction);
        Map firstBTurn = osub(firstB, direction);
        Map secondATurn = osub(secondA, oppositeDirection);
        Map secondBTurn = osub(secondB, oppositeDirection);
        Map straightBendA = sub(180, firstATurn);
        Map straightBendB = sub(180, secondBTurn);
        Map straightTotal = add(straightBendA, straightBendB);
        Map crossBendA = sub(180, firstBTurn);
        Map crossBendB = sub(180, secondATurn);
        Map crossTotal = add(crossBendA, crossBendB);
        Map smallest = min(straightTotal, crossTotal);
        // Because lt is strict, a tie between the straight and crossed totals leaves the element
        // unmarked in the recorded mask.
        Map straightPreferred = lt(straightTotal, crossTotal);
        Map preferredMask = and(straightPreferred, mask);
        // records where the straight pairing bends less than the crossed one
        enmap(source, preferredMask, decodeString(""));
        Map withinLimit = lt(smallest, limit);
        Map result = and(withinLimit, mask);
        return result;
    }

    /**
     * Applies arcSegmentCheck to the ray from rayDir, with a limit of 110 on the smaller bend
     * total.
     */
    public static Map arcSegmentFilter(Map source) {
        Map mask = map(source, decodeString(""));
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map direction = rayDir(from, to);
        Map firstA = map(source, decodeString(""));
        Map firstB = map(source, decodeString(""));
        Map secondA = map(source, decodeString(""));
        Map secondB = map(source, decodeString(""));
        Map result = arcSegmentCheck(source, mask, direction, firstA, firstB, secondA, secondB, 110);
        return result;
    }

    public static Map gateRegionA(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    public static Map gateRegionB(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    /**
     * A side plane splits the work. On the side, firstRight is matched with secondLeft; on
     * not(side), firstLeft is matched with secondRight. Each match is sent both ways with sendPts
     * and combined with max, then the two halves are combined with max.
     */
    public static Map quadrantPoints(Map source) {
        Map origins = map(source, decodeString(""));
        Map firstTargets = map(source, decodeString(""));
        Map secondTargets = map(source, decodeString(""));
        Map firstRight = arcRightCheck(source, origins, firstTargets, 3);
        Map firstLeft = arcLeftCheck(source, origins, firstTargets, 3);
        Map secondRight = arcRightCheck(source, origins, secondTargets, 3);
        Map secondLeft = arcLeftCheck(source, origins, secondTargets, 3);
        Map side = map(source, decodeString(""), decodeString(""));
        Map otherSide = not(side);
        Map firstRightOnSide = gate(firstRight, side);
        Map secondLeftOnSide = gate(secondLeft, side);
        Map secondRightOther = gate(secondRight, otherSide);
        Map firstLeftOther = gate(firstLeft, otherSide);
        Map sideForward = sendPts(firstRightOnSide, secondLeftOnSide);
        Map sideBackward = sendPts(secondLeftOnSide, firstRightOnSide);
        Map sideResult = max(sideForward, sideBackward);
        Map otherForward = sendPts(firstLeftOther, secondRightOther);
        Map otherBackward = sendPts(secondRightOther, firstLeftOther);
        Map otherResult = max(otherForward, otherBackward);
        Map result = max(sideResult, otherResult);
        return result;
    }

    /**
     * Unlike bidirectionalPoints, each half sends in one direction only: right to left on the
     * side, and left to right on not(side).
     */
    public static Map diagonalPoints(Map source) {
        Map origins = map(source, decodeString(""));
        Map targets = map(source, decodeString(""));
        Map right = arcRightCheck(source, origins, targets, 3);
        Map left = arcLeftCheck(source, origins, targets, 3);
        Map side = map(source, decodeString(""), decodeString(""));
        Map otherSide = not(side);
        Map rightOnSide = gate(right, side);
        Map leftOnSide = gate(left, side);
        Map rightOther = gate(right, otherSide);
        Map leftOther = gate(left, otherSide);
        Map sideResult = sendPts(rightOnSide, leftOnSide);
        Map otherResult = sendPts(leftOther, rightOther);
        Map result = max(sideResult, otherResult);
        return result;
    }

    public static Map drawLinesA(Map source) {
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map result = drawline(from, to);
        return result;
    }

    public static Map drawLinesB(Map source) {
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map result = drawline(from, to);
        return result;
    }

    public static Map drawLinesC(Map source) {
        Map from = map(source, decodeString(""));
        Map to = map(source, decodeString(""));
        Map result = drawline(from, to);
        return result;
    }

    /**
     * Joins four planes with or, pairwise: the first two, then the last two, then both results.
     */
    public static Map unionFour(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map firstPair = or(first, second);
        Map third = map(source, decodeString(""));
        Map fourth = map(source, decodeString(""));
        Map secondPair = or(third, fourth);
        Map result = or(firstPair, secondPair);
        return result;
    }

    /**
     * unionPair and unionPairAlt both join two source planes with or.
     */
    public static Map unionPair(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = or(first, second);
        return result;
    }

    public static Map unionPairAlt(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = or(first, second);
        return result;
    }

    /**
     * andNot removes the second plane from the first. subtractPair has the same body.
     */
    public static Map subtractMaps(Map source) {
        Map values = map(source, decodeString(""));
        Map removed = map(source, decodeString(""));
        Map result = andNot(values, removed);
        return result;
    }

    /**
     * Calls arcNeighbor around a centre plane with a radius of 30.
     */
    public static Map arcNeighborhood(Map source) {
        Map centers = map(source, decodeString(""));
        Map result = arcNeighbor(source, centers, 30);
        return result;
    }

    public static Map readMaskedAlt(Map source) {
        Map values = map(source, decodeString(""));
        Map base = map(source, decodeString(""));
        Map mask = map(base, decodeString(""));
        Map result = read(values, mask);
        return result;
    }

    /**
     * Gates the values, reads them through a nested mask, and keeps only entries that differ from
     * the current plane and are allowed. Any candidate with a nonzero mode-0 checkray count
     * against the source is then dropped. This checkray takes the candidates alone rather than an
     * origin and direction pair.
     */
    public static Map readGateCheck(Map source) {
        Map values = map(source, decodeString(""));
        Map gateMask = map(source, decodeString(""));
        Map gated = gate(values, gateMask);
        Map base = map(source, decodeString(""));
        Map readMask = map(base, decodeString(""));
        Map readValues = read(gated, readMask);
        Map current = map(source, decodeString(""));
        Map changed = neq(readValues, current);
        Map allowed = map(source, decodeString(""));
        Map accepted = and(changed, allowed);
        Map candidates = gate(readValues, accepted);
        Map blocked = checkray(candidates, source, 0);
        Map clear = zerop(blocked);
        Map result = gate(candidates, clear);
        return result;
    }

    /**
     * Gates by not of the excluded plane, so values pass where the excluded plane does not mark
     * them. gateNegatedAlt has the same body.
     */
    public static Map gateNegated(Map source) {
        Map values = map(source, decodeString(""));
        Map excluded = map(source, decodeString(""));
        Map notExcluded = not(excluded);
        Map result = gate(values, notExcluded);
        return result;
    }

    /**
     * Computes the same straight and crossed bend totals as arcSegmentCheck. Instead of a
     * pass/fail map it returns the smaller total gated by the mask, and it writes nothing back.
     * The caller applies its own threshold.
     */
    static Map angleRangeGate(Map source, Map mask, Map direction, Map firstA, Map firstB, Map secondA, Map secondB) {
        Map directionShifted = add(direction, 180);
        Map oppositeDirection = mod(directionShifted, 360);
        Map firstATurn = osub(firstA, direction);
        Map firstBTurn = osub(firstB, direction);
        Map secondATurn = osub(secondA, oppositeDirection);
        Map secondBTurn = osub(secondB, oppositeDirection);
        Map straightBendA = sub(180, firstATurn);
        Map straightBendB = sub(180, secondBTurn);
        Map straightTotal = add(straightBendA, straightBendB);
        Map crossBendA = sub(180, firstBTurn);
        Map crossBendB = sub(180, secondATurn);
        Map crossTotal = add(crossBendA, crossBendB);
        Map smallest = min(straightTotal, crossTotal);
        Map result = gate(smallest, mask);
        return result;
    }

    /**
     * Chooses, for each pointer target, the links with the smallest bend and then, among those,
     * the smallest distance. Active elements have a positive pointer. An element's own angles are
     * gated by active, while its partner's angles are fetched through the pointers.
     */
    public static Map ridgeRayCheck(Map source) {
        Map pointers = map(source, decodeString(""));
        Map active = plusp(pointers);
        Map origins = map(source, decodeString(""));
        Map activeOrigins = gate(origins, active);
        Map firstAngles = map(source, decodeString(""));
        Map secondAngles = map(source, decodeString(""));
        Map activeFirst = gate(firstAngles, active);
        Map activeSecond = gate(secondAngles, active);
        Map fetchedFirst = fetch(firstAngles, pointers);
        Map fetchedSecond = fetch(secondAngles, pointers);
        Map direction = rayDir(activeOrigins, pointers);
        Map bend = angleRangeGate(source, active, direction, activeFirst, activeSecond, fetchedFirst, fetchedSecond);
        // Only bends under 50 take part in the per-target minimum. For example, a bend of 49
        // competes and a bend of 50 is dropped.
        Map smallBend = lt(bend, 50);
        Map candidateBend = gate(bend, smallBend);
        Map minimumBend = sendMin(candidateBend, pointers);
        Map fetchedMinimum = fetch(minimumBend, pointers);
        // eq against the fetched minimum keeps every element whose bend equals its target's
        // minimum, so ties in bend all move on to the distance stage.
        Map isMinimum = eq(fetchedMinimum, candidateBend);
        Map activeSmall = and(active, smallBend);
        Map bestBend = and(isMinimum, activeSmall);
        Map distanceBase = map(source, decodeString(""));
        Map distances = map(distanceBase, decodeString(""));
        Map candidateDistance = gate(distances, bestBend);
        // The distance stage repeats the sendMin, fetch and eq pattern over the survivors only.
        // Equal minimum distances can still leave several elements selected for one target.
        Map minimumDistance = sendMin(candidateDistance, pointers);
        Map fetchedDistance = fetch(minimumDistance, pointers);
        Map isClosest = eq(fetchedDistance, candidateDistance);
        Map result = and(isClosest, bestBend);
        return result;
    }

    /**
     * Gates the values first, then calls the single-argument drawline on what remains.
     */
    public static Map drawGated(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map gated = gate(values, mask);
        Map result = drawline(gated);
        return result;
    }

    public static Map positiveFlag(Map source) {
        Map values = map(source, decodeString(""));
        Map result = plusp(values);
        return result;
    }

    /**
     * Removes from the value plane anything marked in either of two other planes, joined with or.
     */
    public static Map andNotOr(Map source) {
        Map values = map(source, decodeString(""));
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map either = or(first, second);
        Map result = andNot(values, either);
        return result;
    }

    /**
     * Builds candidates the same way as readGateCheck and adds an obstacle test. Source minus
     * walls goes to edge, its result is joined with the walls, and checkray in mode 1 counts hits
     * against that combined plane. A candidate passes with a zero mode-0 count and fewer than 5
     * obstacle hits, so counts of 0 and 4 pass while 0 and 5 fail.
     */
    public static Map ridgeCheckEdge(Map source) {
        Map values = map(source, decodeString(""));
        Map gateMask = map(source, decodeString(""));
        Map gated = gate(values, gateMask);
        Map base = map(source, decodeString(""));
        Map readMask = map(base, decodeString(""));
        Map readValues = read(gated, readMask);
        Map current = map(source, decodeString(""));
        Map changed = neq(readValues, current);
        Map allowed = map(source, decodeString(""));
        Map accepted = and(changed, allowed);
        Map candidates = gate(readValues, accepted);
        Map blocked = checkray(candidates, source, 0);
        Map walls = map(source, decodeString(""));
        Map outside = andNot(source, walls);
        Map border = edge(outside);
        Map obstacles = or(walls, border);
        Map obstacleHits = checkray(candidates, obstacles, 1);
        Map clear = zerop(blocked);
        Map fewObstacles = lt(obstacleHits, 5);
        Map passed = and(clear, fewObstacles);
        Map result = gate(candidates, passed);
        return result;
    }

    public static Map gateNegatedAlt(Map source) {
        Map values = map(source, decodeString(""));
        Map excluded = map(source, decodeString(""));
        Map notExcluded = not(excluded);
        Map result = gate(values, notExcluded);
        return result;
    }

    /**
     * Works like the distance stage of ridgeRayCheck, but reads the per-target minimum back
     * through arcSegmentEntry instead of fetch and adds a fixed bound. An element is kept when it
     * is active, its distance is below 400, and the distance equals the value returned for it.
     */
    public static Map checkRangeGate(Map source) {
        Map pointers = map(source, decodeString(""));
        Map active = plusp(pointers);
        Map base = map(source, decodeString(""));
        Map distances = map(base, decodeString(""));
        Map activeDistances = gate(distances, active);
        Map minimum = sendMin(activeDistances, pointers);
        Map fetched = arcSegmentEntry(minimum, activeDistances, pointers);
        Map isMinimum = eq(fetched, activeDistances);
        Map inRange = lt(activeDistances, 400);
        Map activeInRange = and(active, inRange);
        Map result = and(isMinimum, activeInRange);
        return result;
    }

    /**
     * Builds the result with the three-argument Map constructor from the reduced values and the
     * pointers, then writes a log line through DebugLog before returning.
     */
    static Map arcSegmentEntry(Map values, Map distances, Map pointers) {
        Map result = new Map(values, pointers, decodeString(""));
        DebugLog.log(decodeString(""));
        return result;
    }

    public static Map gateSimple(Map source) {
        Map values = map(source, decodeString(""));
        Map mask = map(source, decodeString(""));
        Map result = gate(values, mask);
        return result;
    }

    public static Map drawSingle(Map source) {
        Map values = map(source, decodeString(""));
        Map result = drawline(values);
        return result;
    }

    /**
     * Sends the value plane to the target plane with send.
     */
    public static Map sendMaps(Map source) {
        Map values = map(source, decodeString(""));
        Map targets = map(source, decodeString(""));
        Map result = send(values, targets);
        return result;
    }

    /**
     * Computes two osub differences, firstA against secondA and firstB against secondB, and marks
     * where the first is strictly smaller, restricted to the mask.
     */
    static Map offsetDiffLess(Map source, Map mask, Map firstA, Map firstB, Map secondA, Map secondB) {
        Map firstDifference = osub(firstA, secondA);
        Map secondDifference = osub(firstB, secondB);
        Map smaller = lt(firstDifference, secondDifference);
        Map result = and(smaller, mask);
        return result;
    }

    /**
     * The first two operands are gated by their own masks, and the last two are fetched through
     * their own pointer planes before being compared in offsetDiffLess.
     */
    public static Map offsetCompare(Map source) {
        Map mask = map(source, decodeString(""));
        Map firstValues = map(source, decodeString(""));
        Map firstMask = map(source, decodeString(""));
        Map firstGated = gate(firstValues, firstMask);
        Map secondValues = map(source, decodeString(""));
        Map secondMask = map(source, decodeString(""));
        Map secondGated = gate(secondValues, secondMask);
        Map thirdValues = map(source, decodeString(""));
        Map thirdPointers = map(source, decodeString(""));
        Map thirdFetched = fetch(thirdValues, thirdPointers);
        Map fourthValues = map(source, decodeString(""));
        Map fourthPointers = map(source, decodeString(""));
        Map fourthFetched = fetch(fourthValues, fourthPointers);
        Map result = offsetDiffLess(source, mask, firstGated, secondGated, thirdFetched, fourthFetched);
        return result;
    }

    /**
     * Follows the same pattern as diagonalPoints, but gates the targets by a mask first and reads
     * the side plane with the two-argument map.
     */
    public static Map pointCombine(Map source) {
        Map origins = map(source, decodeString(""));
        Map targetValues = map(source, decodeString(""));
        Map targetMask = map(source, decodeString(""));
        Map targets = gate(targetValues, targetMask);
        Map right = arcRightCheck(source, origins, targets, 3);
        Map left = arcLeftCheck(source, origins, targets, 3);
        Map side = map(source, decodeString(""));
        Map otherSide = not(side);
        Map rightOnSide = gate(right, side);
        Map leftOnSide = gate(left, side);
        Map rightOther = gate(right, otherSide);
        Map leftOther = gate(left, otherSide);
        Map sideResult = sendPts(rightOnSide, leftOnSide);
        Map otherResult = sendPts(leftOther, rightOther);
        Map result = max(sideResult, otherResult);
        return result;
    }

    public static Map subtractPair(Map source) {
        Map values = map(source, decodeString(""));
        Map removed = map(source, decodeString(""));
        Map result = andNot(values, removed);
        return result;
    }

    /**
     * Removes the barrier from the source and labels what remains with labelcc, storing the labels
     * through mem. On barrier elements ifelse takes swap8 of the stored labels; elsewhere it takes
     * the stored labels. The final gate by source keeps the result inside the source.
     */
    public static Map labelGate(Map source, Map barrier) {
        Map open = andNot(source, barrier);
        Map labels = labelcc(open);
        Map stored = mem(labels, decodeString(""));
        Map swapped = swap8(stored);
        Map chosen = ifelse(barrier, swapped, stored);
        Map result = gate(chosen, source);
        return result;
    }

    /**
     * Pairs each value with its swap. Where both are positive, concat joins them; everywhere else
     * ifelse supplies 0. enumerate then runs over that combined map.
     */
    public static Map enumerateAlt(Map values) {
        Map swapped = swap(values);
        Map positive = plusp(values);
        Map swappedPositive = plusp(swapped);
        Map both = and(positive, swappedPositive);
        Map joined = concat(values, swapped);
        Map chosen = ifelse(both, joined, 0);
        Map result = enumerate(chosen);
        return result;
    }

    /**
     * Shrinks the points with shrinkPt, sums them onto the targets with accumSum, and gates the
     * sums by the mask. The wrappers below pass the source itself as the mask.
     */
    public static Map accumShrink(Map mask, Map targets, Map points) {
        Map shrunk = shrinkPt(points);
        Map sums = accumSum(shrunk, targets);
        Map result = gate(sums, mask);
        return result;
    }

    /**
     * Despite its name, this delegates to labelGate with one barrier plane read from the source.
     */
    public static Map accumShrinkAlt(Map source) {
        Map barrier = map(source, decodeString(""));
        Map result = labelGate(source, barrier);
        return result;
    }

    /**
     * Despite its name, this delegates to enumerateAlt.
     */
    public static Map labelGateAlt(Map source) {
        Map values = map(source, decodeString(""));
        Map result = enumerateAlt(values);
        return result;
    }

    /**
     * Despite its name, this delegates to accumShrink, with the source as the mask.
     */
    public static Map labelGateB(Map source) {
        Map targets = map(source, decodeString(""));
        Map points = map(source, decodeString(""));
        Map result = accumShrink(source, targets, points);
        return result;
    }

    public static Map labelGateMapped(Map source) {
        Map barrier = map(source, decodeString(""));
        Map result = labelGate(source, barrier);
        return result;
    }

    /**
     * The barrier handed to labelGate is the or of two source planes.
     */
    public static Map labelOrGate(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map either = or(first, second);
        Map result = labelGate(source, either);
        return result;
    }

    public static Map enumerateB(Map source) {
        Map values = map(source, decodeString(""));
        Map result = enumerateAlt(values);
        return result;
    }

    public static Map accumShrinkB(Map source) {
        Map targets = map(source, decodeString(""));
        Map points = map(source, decodeString(""));
        Map result = accumShrink(source, targets, points);
        return result;
    }

    public static Map enumerateC(Map source) {
        Map values = map(source, decodeString(""));
        Map result = enumerateAlt(values);
        return result;
    }

    public static Map accumShrinkC(Map source) {
        Map targets = map(source, decodeString(""));
        Map points = map(source, decodeString(""));
        Map result = accumShrink(source, targets, points);
        return result;
    }

    public static Map labelGateC(Map source) {
        Map barrier = map(source, decodeString(""));
        Map result = labelGate(source, barrier);
        return result;
    }

    public static Map enumerateD(Map source) {
        Map values = map(source, decodeString(""));
        Map result = enumerateAlt(values);
        return result;
    }

    public static Map accumShrinkD(Map source) {
        Map targets = map(source, decodeString(""));
        Map points = map(source, decodeString(""));
        Map result = accumShrink(source, targets, points);
        return result;
    }

    // Spreads the maximum along the pointers until nothing changes, then enumerates the result.
    public static Map iterateMaxFetch(Map values, Map pointers) {
        // The flag is read once at entry. The remaining loop state is two booleans, whose order of
        // checks decides when enumerate runs.
        int flag = Ops.controlFlag;
        boolean converged = false;
        // checkPending starts true only when the flag is zero. Because converged is still false,
        // the first pass clears it and falls through to the update step, so at least one update
        // runs before any enumerate.
        boolean checkPending = flag == 0;
        while (true) {
            Map candidate;
            if (checkPending) {
                if (!converged) {
                    checkPending = false;
                    continue;
                }
                // Once a round has converged, enumerate runs on the settled values, and with a
                // zero flag its result is returned.
                candidate = enumerate(values);
                if (flag == 0) {
                    return candidate;
                }
            } else {
                candidate = max(values, fetch(values, pointers));
            }
            // accumMax merges the candidate into the current values. gor over neq between the
            // candidate and the merged values decides convergence, so the loop stops after a round
            // in which the merge changed nothing.
            values = accumMax(candidate, values);
            converged = !gor(neq(candidate, values));
            checkPending = true;
        }
    }

    // Same as iterateMaxFetch, but follows two-dimensional pointers.
    public static Map iterateMaxFetch2d(Map values, Map pointers) {
        // Uses the same flag and two-boolean control as iterateMaxFetch. Only the pointer read
        // differs.
        int flag = Ops.controlFlag;
        boolean converged = false;
        boolean checkPending = flag == 0;
        while (true) {
            Map candidate;
            if (checkPending) {
                if (!converged) {
                    checkPending = false;
                    continue;
                }
                candidate = enumerate(values);
                if (flag == 0) {
                    return candidate;
                }
            } else {
                // fetch2d replaces fetch here. The max, accumMax and convergence steps below are
                // identical to iterateMaxFetch.
                candidate = max(values, fetch2d(values, pointers));
            }
            values = accumMax(candidate, values);
            converged = !gor(neq(candidate, values));
            checkPending = true;
        }
    }

    // Increments the fetched values along the pointers until nothing changes, then enumerates the result.
    public static Map iterateAddFetch(Map limits, Map values, Map pointers) {
        // Uses the same control flow as the two max loops, but the merge target is the fixed
        // limits map rather than the running values.
        int flag = Ops.controlFlag;
        boolean converged = false;
        boolean checkPending = flag == 0;
        while (true) {
            Map fetched;
            if (checkPending) {
                if (!converged) {
                    checkPending = false;
                    continue;
                }
                fetched = enumerate(values);
                if (flag == 0) {
                    return fetched;
                }
            } else {
                fetched = fetch(values, pointers);
            }
            // Each round adds plusp of the fetched value to that value, and max keeps the larger
            // of this and the current value. accumMax against limits then produces the next
            // values, and the result is compared with the candidate to test convergence.
            Map candidate = max(values, add(fetched, plusp(fetched)));
            values = accumMax(candidate, limits);
            converged = !gor(neq(candidate, values));
            checkPending = true;
        }
    }

    /**
     * Takes the element-wise max of two planes; maxPair has the same body.
     */
    public static Map maxOfMaps(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = max(first, second);
        return result;
    }

    /**
     * Runs iterateMaxFetch on a value plane and a pointer plane; the B and C variants repeat this.
     */
    public static Map iterateMaxPair(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = iterateMaxFetch(values, pointers);
        return result;
    }

    public static Map iterateMaxPairB(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = iterateMaxFetch(values, pointers);
        return result;
    }

    public static Map iterateMaxPairC(Map source) {
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = iterateMaxFetch(values, pointers);
        return result;
    }

    public static Map maxPair(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = max(first, second);
        return result;
    }

    /**
     * Merges plusp of a count plane onto a target plane with accumMax.
     */
    public static Map accumPositive(Map source) {
        Map counts = map(source, decodeString(""));
        Map positive = plusp(counts);
        Map targets = map(source, decodeString(""));
        Map result = accumMax(positive, targets);
        return result;
    }

    /**
     * Removes one plane from the whole source with andNot; andNotFirstAlt repeats this.
     */
    public static Map andNotFirst(Map source) {
        Map removed = map(source, decodeString(""));
        Map result = andNot(source, removed);
        return result;
    }

    /**
     * Builds the reached map as accumPositive does, then removes it from a separate value plane.
     */
    public static Map andNotAccum(Map source) {
        Map counts = map(source, decodeString(""));
        Map positive = plusp(counts);
        Map targets = map(source, decodeString(""));
        Map reached = accumMax(positive, targets);
        Map values = map(source, decodeString(""));
        Map result = andNot(values, reached);
        return result;
    }

    public static Map andNotFirstAlt(Map source) {
        Map removed = map(source, decodeString(""));
        Map result = andNot(source, removed);
        return result;
    }

    /**
     * Reads limits, values and pointers from the source, in that order, for iterateAddFetch.
     */
    public static Map iterateAddFetchAlt(Map source) {
        Map limits = map(source, decodeString(""));
        Map values = map(source, decodeString(""));
        Map pointers = map(source, decodeString(""));
        Map result = iterateAddFetch(limits, values, pointers);
        return result;
    }

    /**
     * Hands a colour plane and a region plane to colorAdjacent.
     */
    public static Map colorAdjacency(Map source) {
        Map colors = map(source, decodeString(""));
        Map regions = map(source, decodeString(""));
        Map result = colorAdjacent(colors, regions);
        return result;
    }

    /**
     * Uses the single-argument read on a nested plane and confines the result to the source with
     * gate.
     */
    public static Map gateRead(Map source) {
        Map base = map(source, decodeString(""));
        Map values = map(base, decodeString(""));
        Map readValues = read(values);
        Map result = gate(readValues, source);
        return result;
    }

    /**
     * Marks elements of one plane equal to 1.
     */
    public static Map equalsOne(Map source) {
        Map values = map(source, decodeString(""));
        Map result = eq(values, 1);
        return result;
    }

    public static Map andPair(Map source) {
        Map first = map(source, decodeString(""));
        Map second = map(source, decodeString(""));
        Map result = and(first, second);
        return result;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(String encoded) {
        // toCharArray returns a fresh array, so the XOR below changes that copy and leaves the
        // argument string unchanged.
        char[] chars = encoded.toCharArray();
        int length = chars.length ;
        boolean checkEnd;
        // Strings of length 1 start with checkEnd false and go straight to the XOR branch. Longer
        // strings start with checkEnd true, which first checks the bound and then clears the flag
        // before the first character is processed.
        if(length <= 1) {
            checkEnd = false;
        }else {
            checkEnd = true;
        }
        int index = 0;
        while (true) {
            if(checkEnd) {
                if(index >= length) {
                    break;
                }else {
                    checkEnd = false;
                    continue;
                }
            }else {
                char buffer[] = chars;
                int position = index;
                char current = buffer[position];
                int key;
                // The key depends only on the index modulo 5, so characters 0, 5 and 10 share one
                // key and characters 1 and 6 share another.
                switch (index % 5) {
                    case 0: {
                        key = 42;
                        break;
                    }
                    case 1: {
                        key = 85;
                        break;
                    }
                    case 2: {
                        key = 26;
                        break;
                    }
                    case 3: {
                        key = 3;
                        break;
                    }
                    default: {
                        key = 83;
                    }
                }
                buffer[position] = (char) (current ^ key);
                index++;
                // Setting checkEnd after each character makes the next pass test index against
                // length before the array is touched. This bound check is what ends the loop.
                if(length != 0) {
                    checkEnd = true;
                }
            }
        }
        // The XORed characters live in the modified array, which is wrapped in a new String.
        return new String(chars);
    }
}
