/*
 * Builds derived maps by passing the input several times through the inherited map operation, each
 * with a string from decodeString2, and combining the results with the inherited operations such
 * as turnJoint, closure2d, max, accumMax, accumMinNZ, eq, gate and ifelse. Every filter is a
 * static function of its input and reads only the shared jointSize and jointLimit fields. Most
 * filters compute each derived map independently and combine them once; fixedPointMask,
 * gatedMinFilter, chainedMask and ifElseGate chain intermediate results. iterativeFlood repeats a
 * fetch and accumulate step until nothing changes.
 */
package Maps;

public class MapFilters extends Ops {
     /**
      * jointSize is passed to every turnJoint, thruJoint and arrowJoint call, and jointLimit to
      * thruJoint and arrowJoint, so changing either changes all of those filters at once.
      */
     static int jointSize = 20, jointLimit = 150;
    
public static Map mapOnce(Map input) {
        return map(input, decodeString2(""));
    }

    public static Map mapTwice(Map input) {
        // The inner map's result, not the original input, is the input to the outer map.
        return map(map(input, decodeString2("")), decodeString2(""));
    }

    public static Map liftSingle(Map input) {
        return map(input, decodeString2(""));
    }

    /**
     * turnJointCore and turnJointAlt have exactly the same body, so an edit here does not carry
     * over to them.
     */
    public static Map turnJointFilter(Map input) {
        return turnJoint(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            jointSize
        );
    }

    public static Map thruJointFilter(Map input) {
        return thruJoint(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            jointSize,
            jointLimit
        );
    }

    /**
     * closureEdges, closureCore and closureAlt share this body, and maxFilter and maxAlt share
     * theirs, so each copy must be edited on its own.
     */
    public static Map closure2dFilter(Map input) {
        return closure2d(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map arrowJointFilter(Map input) {
        return arrowJoint(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            jointSize,
            jointLimit
        );
    }

    public static Map closureEdges(Map input) {
        return closure2d(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map turnJointCore(Map input) {
        return turnJoint(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            jointSize
        );
    }

    public static Map maxFilter(Map input) {
        return max(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map closureCore(Map input) {
        return closure2d(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map turnJointAlt(Map input) {
        return turnJoint(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            jointSize
        );
    }

    public static Map maxAlt(Map input) {
        return max(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map closureAlt(Map input) {
        return closure2d(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map fixedPointMask(Map input) {
        // step is computed once and reused three times: as the first argument of fetch and as the
        // second argument of both accumulators.
        Map step = map(input, decodeString2(""));
        Map fetched = fetch(step, map(input, decodeString2("")));
        // The final and with input limits the equality result to the input map.
        return and(
            eq(
                accumMax(fetched, step),
                accumMinNZ(fetched, step)
            ),
            input
        );
    }

    public static Map accumMaxFilter(Map input) {
        // This filter alone calls the three-argument accumMax with true; the other accumMax calls
        // use two arguments.
        return accumMax(
            map(input, decodeString2("")),
            map(input, decodeString2("")),
            true
        );
    }

    public static Map andNotFilter(Map input) {
        return andNot(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map gatedMinFilter(Map input) {
        Map gating = map(input, decodeString2(""));
        Map gated = map(input, decodeString2(""));
        Map limit = map(input, decodeString2(""));
        Map gated2 = gate(gated, gating);
        Map accum = accumMinNZ(gated2, limit, true);
        // The accumulated minimum is compared with the ungated map, not with gated2, so the gate
        // only affects what is accumulated.
        Map check = eq(accum, gated);
        Map other = map(input, decodeString2(""));
        return and(check, other);
    }

    public static Map chainedMask(Map input) {
        Map base = map(input, decodeString2(""));
        Map lifted = map(input, decodeString2(""));
        Map accum = accumMinNZ(base, lifted);
        Map eq = eq(base, accum);
        Map mask = map(input, decodeString2(""));
        Map inner = and(eq, mask);
        // The second accumulation runs over the masked equality result, and a separate final mask
        // is applied after it.
        Map max = accumMax(inner, map(input, decodeString2("")));
        Map finalMask = map(input, decodeString2(""));
        return and(max, finalMask);
    }


    public static Map orFilter(Map input) {
        return or(
            map(input, decodeString2("")),
            map(input, decodeString2(""))
        );
    }

    public static Map ifElseGate(Map input) {
        Map base = map(input, decodeString2(""));
        Map target = map(input, decodeString2(""));
        // target is kept only where it equals its accumulated maximum over base, and ifelse then
        // uses a third derived map to choose between that gated result and the plain target.
        Map gateMap = gate(target,
            eq(target,
                accumMax(
                    target,
                    base
                )
            )
        );
        return ifelse(
            map(input, decodeString2("")),
            gateMap,
            target
        );
    }

    public static Map iterativeFlood(Map input) {
        Map seeds = map(input, decodeString2(""));
        Map floodTarget = map(input, decodeString2(""));
        // current starts as its own derived map and is replaced on each round, while seeds and
        // floodTarget stay fixed for the whole loop.
        Map current = map(input, decodeString2(""));
        while (true) {
            Map fetch = fetch(current, floodTarget);
            // Only cells where the fetched value is positive and current is still zero pass the
            // gate.
            Map and = and(plusp(fetch), zerop(current));
            // One is added to the fetched values before gating, so a cell that passes gets its
            // fetched value plus one.
            Map gate = gate(add(fetch, 1), and);
            // The loop has no other exit: it ends only once the gated map's maximum is 0, meaning
            // no cell passed this round.
            if (gmax(gate) == 0) break;
            Map maxAccum = accumMax(gate, seeds);
            // Merging with max keeps every value current already held, so later rounds can only
            // raise cells.
            current = max(maxAccum, current);
        }
        // The result is gated by the original input.
        return gate(current, input);
    }
    
    public static Map mapDeep(Map input) {
        return map(map(map(input, decodeString2("")), decodeString2("")), decodeString2(""));
    }
  
    public static Map mapNested(Map map) {
        // The parameter named map does not clash with the map(...) calls, because Java keeps
        // method and variable names apart.
        return map(map(map(map, decodeString2("")), decodeString2("")), decodeString2(""));
    }

    /**
     * XORs each character with one of five key values chosen by index mod 5; at index 7, for
     * example, 7 % 5 = 2 selects 0x14. The length is kept, and empty input gives empty output.
     */
    private static String decodeString2(String encoded) {
        char[] arr = encoded.toCharArray();
        int len = arr.length;
    
        for (int i = 0; i < len; i++) {
            arr[i] ^= switch(i % 5) {
                case 0 -> 0x1F;
                case 1 -> 0x64;
                case 2 -> 0x14;
                case 3 -> 0x69;
                default -> 0x16;
            };
        }
    
        return new String(arr);
    }
    
}
