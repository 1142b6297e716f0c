/*
 * Provides one-line aggregate queries over a Map. Each public method passes its input to the
 * inherited map helper together with a decoded string constant, then reduces that selection with
 * globalSum, globalMax or globalCount and returns the result as a Map. sumOfLayerOverlap instead
 * makes two selections from the same input and merges them with and before summing. The methods
 * keep no state, so they can be called in any order and repeated freely.
 */
package Maps;

public class MapAggregates extends Ops {

    /**
     * Reduces the selection with globalSum, so the caller receives a Map holding the total rather
     * than a plain number.
     */
    public static Map sumOfLayer(Map map) {
        return globalSum(map(map, xorDecode("")));
    }

    public static Map sumOfLayerOverlap(Map map) {
        // Both selections are taken from the same input map, and globalSum sees only the combined
        // result of and, not either selection on its own.
        return globalSum(and(map(map, xorDecode("")),
                map(map, xorDecode(""))));
    }

    /**
     * Follows the same select-then-reduce pattern but keeps the largest value through globalMax
     * instead of adding values together.
     */
    public static Map maxOfLayer1(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    /**
     * Uses globalCount, so the result reflects how many entries the selection holds rather than
     * their values.
     */
    public static Map countOfLayer1(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    /**
     * Repeats the select-then-count pattern, passing its own decoded constant to map.
     */
    public static Map countOfLayer2(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    public static Map countOfLayer3(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    /**
     * Repeats the select-then-maximum pattern, passing its own decoded constant to map. The
     * maxOfLayer methods that follow differ from it only in that constant.
     */
    public static Map maxOfLayer2(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    /**
     * Repeats the select-then-count pattern with its own constant, like the other countOfLayer
     * methods.
     */
    public static Map countOfLayer4(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    public static Map countOfLayer5(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    public static Map countOfLayer6(Map map) {
        return globalCount(map(map, xorDecode("")));
    }

    public static Map maxOfLayer3(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer4(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer5(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer6(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer7(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer8(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer9(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer10(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer11(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer12(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer13(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer14(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer15(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer16(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer17(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer18(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer19(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer20(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer21(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer22(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer23(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    public static Map maxOfLayer24(Map map) {
        return globalMax(map(map, xorDecode("")));
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(String input) {
        char[] data = input.toCharArray();
        int length = data.length;
        boolean firstPass = length <= 1;
        for (int index = 0; firstPass || index < length; index++) {
            firstPass = false;
            char key;
            // The key cycles with the position modulo 5, so positions 0, 5 and 10 are all XORed
            // with the same key.
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 22;
                    break;
            }
            data[index] ^= key;
        }
        return new String(data);
    }
}
