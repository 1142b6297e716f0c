/*
 * Builds derived maps by chaining Ops primitives: most public methods first remap their input
 * through Ops.map with a string from xorDecode, then smooth, accumulate, gate, project or
 * distribute the result. Smoothing is repeated application of Ops.vectSmooth through
 * smoothRepeated. Extremum picking goes through selectExtremum, which hands its candidate cells to
 * edgeMask. The static fields hold the mode flags and the radii passed to selectExtremum, and
 * every caller shares them, so changing one alters all extremum methods at once. The methods keep
 * no other state and need no particular call order.
 */
package Maps;

public class MapOperators extends Ops {

    /**
     * Mode flag compared by selectExtremum: only this exact value selects minima, and any other
     * int selects maxima.
     */
    static int modeMin = 0;
    static int modeMax = 1;
    /**
     * Radius passed by the min variants, while the max variants pass defaultSteps, so the two
     * paths diverge if only one of them is changed.
     */
    static int defaultRadius = 10;
    static int defaultSteps = 10;

    // ==================== Smoothing / accumulation ====================
    public static Map smoothRepeated(Map m, int n) {
        // The loop starts from the input itself, so an n of 0 or any negative n returns m
        // unchanged without calling vectSmooth.
        Map r = m;
        int i = 0;
        for (;;) {
            if (i >= n) return r;
            // Each pass feeds the previous result back in, so with n = 8, as used below,
            // vectSmooth runs eight times in sequence.
            r = Ops.vectSmooth(r);
            i++;
        }
    }

    public static Map accumulatePositive(Map base) {
        // The positive-part map becomes the first argument of accumSum, and the original base is
        // the second.
        Map m = Ops.plusp(base);
        return Ops.accumSum(m, base);
    }

    public static Map smoothMapped(Map src) {
        // Remaps, then smooths eight times; smoothStandard has the same body.
        Map mapped = Ops.map(src, xorDecode(""));
        return smoothRepeated(mapped, 8);
    }

    public static Map accumulateGated(Map dir, Map val) {
        // The gated map is the second argument of accumSum, while val itself is the first.
        Map gated = Ops.gate(dir, val);
        return Ops.accumSum(val, gated);
    }

    public static Map smoothAccumulated(Map dir, Map val) {
        // Runs the gated accumulation first, then eight vectSmooth passes over its result.
        Map acc = accumulateGated(dir, val);
        return smoothRepeated(acc, 8);
    }

    public static Map accumulateWeighted(Map m) {
        Map cond = Ops.C(m, 1);
        // The third argument, 256, is passed to accumSum as it stands.
        return Ops.accumSum(cond, m, 256);
    }

    public static Map smoothStandard(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return smoothRepeated(mapped, 8);
    }

    // ==================== Extrema selection ====================
    public static Map smoothModeMax(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        // Uses defaultSteps as the radius with the max mode; smoothMax and smoothMaxRounds repeat
        // this body.
        return selectExtremum(mapped, defaultSteps, modeMax);
    }

    public static Map smoothModeMin(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        // Uses defaultRadius as the radius with the min mode; smoothMin and smoothMinRounds repeat
        // this body.
        return selectExtremum(mapped, defaultRadius, modeMin);
    }

    public static Map edgeMask(Map data) {
        // Projects data against itself with plane arguments 0,0 and 0,2; slopeUp then takes
        // neighborv of the vertical result against Ops.C(lateral, 0), so these three steps must
        // run in this order.
        Map lateral = Ops.projectv(data, data, 0, 0);
        Map vertical = Ops.projectv(data, data, 0, 2);
        Map slopeUp = Ops.neighborv(vertical, Ops.C(lateral, 0), 0);
        Map activeData = Ops.plusp(data);
        // A cell passes the selector if lateral equals either vertical or slopeUp, and it is kept
        // only where the positive part of data is also set.
        Map edgeSelector = Ops.or(Ops.eq(lateral, vertical), Ops.eq(lateral, slopeUp));
        return Ops.and(activeData, edgeSelector);
    }

    public static Map selectExtremum(Map data, int radius, int mode) {
        // Any mode other than modeMin takes the max branch, so mode 1 and mode 5 both give maxima;
        // there, cells that vectIsMin also flags are removed with andNot, so a cell flagged both
        // ways never survives.
        Map candidates = mode == modeMin
                ? Ops.vectIsMin(data, radius)
                : Ops.andNot(Ops.vectIsMax(data, radius), Ops.vectIsMin(data, radius));
        // The candidate map, not the original data, goes through edgeMask, so its projections and
        // positive-part test apply to the candidates.
        return edgeMask(candidates);
    }

    public static Map smoothMax(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return selectExtremum(mapped, defaultSteps, modeMax);
    }

    public static Map smoothMin(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return selectExtremum(mapped, defaultRadius, modeMin);
    }

    // ==================== Gate / project ====================
    public static Map gateIdentity(Map src) {
        Map gated = Ops.map(src, xorDecode(""));
        // The gate control and the gated value are two separate Ops.map results of the same src;
        // gateIdentityAlt has the same body.
        return Ops.gate(gated, Ops.map(src, xorDecode("")));
    }

    public static Map gateIdentityAlt(Map src) {
        Map gated = Ops.map(src, xorDecode(""));
        return Ops.gate(gated, Ops.map(src, xorDecode("")));
    }

    public static Map gateIndexed(Map src) {
        // index1d runs on one remapped copy, and that index map becomes the gate control for a
        // second remapped copy; gateIndexedAlt repeats this.
        Map idx = Ops.index1d(Ops.map(src, xorDecode("")));
        Map filtered = Ops.map(src, xorDecode(""));
        return Ops.gate(idx, filtered);
    }

    public static Map gateIndexedAlt(Map src) {
        Map idx = Ops.index1d(Ops.map(src, xorDecode("")));
        Map filtered = Ops.map(src, xorDecode(""));
        return Ops.gate(idx, filtered);
    }

    public static Map smoothMaxRounds(Map src) {
        Map shifted = Ops.map(src, xorDecode(""));
        return selectExtremum(shifted, defaultSteps, modeMax);
    }

    public static Map smoothMinRounds(Map src) {
        Map shifted = Ops.map(src, xorDecode(""));
        return selectExtremum(shifted, defaultRadius, modeMin);
    }

    // ==================== Composition ====================
    public static Map firstPlane(Map dir, Map base) {
        return Ops.C(dir, 0);
    }

    public static Map orCombined(Map ctrl) {
        // masked ands a second firstPlane result with a further remap, then is or'ed with first;
        // orCombinedAlt has the same body.
        Map first = firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, ""));
        Map masked = Ops.and(firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, "")),
                Ops.map(ctrl, xorDecode("")));
        return Ops.or(first, masked);
    }

    public static Map orCombinedAlt(Map ctrl) {
        Map first = firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, ""));
        Map masked = Ops.and(firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, "")),
                Ops.map(ctrl, xorDecode("")));
        return Ops.or(first, masked);
    }

    public static Map exclusiveSelect(Map ctrl) {
        // first serves both as a direct branch of chosen and, negated, as the mask for opposite,
        // and outer is or'ed over the pair.
        Map first = firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, ""));
        Map outer = firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, ""));
        Map chosen = Ops.and(first, Ops.map(ctrl, xorDecode("")));
        Map opposite = Ops.and(Ops.not(first), firstPlane(Ops.map(ctrl, xorDecode("")), Ops.map(ctrl, "")));
        return Ops.or(outer, Ops.or(chosen, opposite));
    }

    public static Map distributeEdges(Map m) {
        // m is replaced by the positive part of accumMax(m, m) before projecting, so both the gate
        // control and the gated value come from that new map.
        m = Ops.plusp(Ops.accumMax(m, m));
        return Ops.distribute(Ops.gate(Ops.projectv(m, 0, 2), m));
    }

    public static Map distributeMapped(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return distributeEdges(mapped);
    }

    public static Map distributeMappedAlt(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return distributeEdges(mapped);
    }

    public static Map projectGateLeft(Map src) {
        // Projects with arguments 3,0, where projectGateRight uses 3,2.
        Map plane0 = Ops.projectv(Ops.map(src, xorDecode("")), 3, 0);
        return Ops.gate(plane0, Ops.map(src, xorDecode("")));
    }

    public static Map projectGateRight(Map src) {
        Map plane2 = Ops.projectv(Ops.map(src, xorDecode("")), 3, 2);
        return Ops.gate(plane2, Ops.map(src, xorDecode("")));
    }

    public static Map differenceSelf(Map src) {
        Map a = Ops.map(src, xorDecode(""));
        Map b = Ops.map(src, xorDecode(""));
        // Both operands come from separate Ops.map calls on the same src.
        return Ops.sub(a, b);
    }

    public static Map negateMapped(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        return Ops.not(mapped);
    }

    public static Map projectNested(Map src) {
        Map mapped = Ops.map(src, xorDecode(""));
        // inner projects mapped against a further remap with 0,0, and lhs projects mapped against
        // inner with 1,2, so the two projections must run in this order.
        Map inner = Ops.projectv(mapped, Ops.map(src, xorDecode("")), 0, 0);
        Map lhs = Ops.projectv(mapped, inner, 1, 2);
        return Ops.gate(lhs, Ops.map(src, xorDecode("")));
    }

    public static Map maxDifference(Map src) {
        Map a = Ops.map(src, xorDecode(""));
        Map b = Ops.map(src, xorDecode(""));
        Map aMinusB = Ops.sub(a, b);
        // bMinusA takes a from a third Ops.map result, and Ops.max then combines it with aMinusB.
        Map bMinusA = Ops.sub(Ops.map(src, xorDecode("")), a);
        return Ops.max(aMinusB, bMinusA);
    }

    public static Map maxDifferenceGated(Map src) {
        Map orig = Ops.map(src, xorDecode(""));
        Map ctrlLeft = Ops.gate(Ops.projectv(Ops.map(src, xorDecode("")), 3, 0), Ops.map(src, xorDecode("")));
        Map ctrlRight = Ops.gate(Ops.projectv(Ops.map(src, xorDecode("")), 3, 2), Ops.map(src, xorDecode("")));
        // Each control map is subtracted from orig, giving one difference for the 3,0 projection
        // and one for the 3,2 projection, which Ops.max combines.
        Map ignoreLeft = Ops.sub(orig, ctrlLeft);
        Map ignoreRight = Ops.sub(orig, ctrlRight);
        return Ops.max(ignoreLeft, ignoreRight);
    }

    public static Map maxDistribution(Map src) {
        Map a = Ops.map(src, xorDecode(""));
        Map b = distributeGradient(a);
        Map c = distributeGradient(a);
        return Ops.max(b, c);
    }

    public static Map distributeGradient(Map src) {
        // accumMax of src with itself feeds both the projection and, through plusp, the gated
        // value.
        Map mx = Ops.accumMax(src, src);
        Map left = Ops.projectv(mx, 3, 0);
        // Subtracts neighborv with argument 2 from the 3,0 projection; distributeGradientAlt uses
        // the 3,2 projection and argument 0 with the operands in the other order.
        Map diff = Ops.sub(left, Ops.neighborv(left, left, 2));
        return Ops.distribute(Ops.gate(diff, Ops.plusp(mx)));
    }

    public static Map distributeGradientAlt(Map src) {
        Map mx = Ops.accumMax(src, src);
        Map right = Ops.projectv(mx, 3, 2);
        Map diff = Ops.sub(Ops.neighborv(right, right, 0), right);
        return Ops.distribute(Ops.gate(diff, Ops.plusp(mx)));
    }

    public static Map projectOn(Map a, Map b) {
        Map base = Ops.map(a, xorDecode(""));
        // plane comes from b alone with arguments 0,0, then base is projected against it with 1,2;
        // projectOnAlt and projectOnSelf both end up here.
        Map plane = Ops.projectv(b, 0, 0);
        return Ops.projectv(base, plane, 1, 2);
    }

    public static Map projectOnAlt(Map a, Map b) {
        return projectOn(a, b);
    }

    public static Map projectOnSelf(Map src) {
        return projectOnAlt(src, Ops.map(src, xorDecode("")));
    }

    public static Map projectFrom(Map a, Map b) {
        Map base = Ops.map(a, xorDecode(""));
        // Unlike projectOn, the intermediate plane projects base against b with arguments 1,0
        // instead of projecting b alone.
        Map plane = Ops.projectv(base, b, 1, 0);
        return Ops.projectv(base, plane, 1, 2);
    }

    public static Map projectFromAlt(Map a, Map b) {
        return projectFrom(a, b);
    }

    public static Map projectFromSelf(Map src) {
        return projectFromAlt(src, Ops.map(src, xorDecode("")));
    }

    // Decodes an XOR-obfuscated string literal
    private static String xorDecode(String s) {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 5
        // share a key, as do 1 and 6.
        char[] cs = s.toCharArray();
        int n = cs.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 104;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while (i < n);
        // Builds a new String from the changed array.
        return new String(cs);
    }
}
