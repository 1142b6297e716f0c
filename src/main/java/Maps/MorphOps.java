/*
 * Builds morphological filters over Map objects, and every public method ends in makeFilteredMap,
 * which passes the source map, a PatternGenerator and a label string to the Map constructor and
 * returns the new map. The fixed-shape dilations reuse the four static pattern instances on every
 * call. The grid and radius variants build a fresh pattern per call and set its fields first.
 * Labels come from decode, which XORs each character with a key chosen by its position.
 */
package Maps;

public class MorphOps extends Ops {

    /**
     * These four preset patterns are shared by every call of the matching dilate method, so any
     * state they hold is shared across calls too.
     */
    static LinearPattern boxShape = new LinearPattern();
    static IndexPattern diamondShape = new IndexPattern();
    static SecondIndexPattern crossShape = new SecondIndexPattern();
    static BorderPattern discShape = new BorderPattern();

    static Map makeFilteredMap(PatternGenerator shape, Map source, String lbl) {
        Map result = new Map(source, shape, lbl);
        return result;
    }

    public static Map dilateBox(Map m) {
        return makeFilteredMap(boxShape, m, decode(""));
    }

    public static Map dilateDiamond(Map m) {
        return makeFilteredMap(diamondShape, m, "");
    }

    public static Map dilateCross(Map m) {
        return makeFilteredMap(crossShape, m, "");
    }

    public static Map dilateDisc(Map m) {
        return makeFilteredMap(discShape, m, decode(""));
    }

    /**
     * The fields must be set before makeFilteredMap, because the pattern goes to the Map
     * constructor there; dilateSquare and the fixed-size wrappers all route here with threshold 1.
     */
    public static Map dilateCustom(Map m, int px, int py, int thr) {
        InverseGridPattern k = new InverseGridPattern();
        k.periodX = px;
        k.periodY = py;
        k.threshold = thr;
        return makeFilteredMap(k, m, decode(""));
    }

    public static Map dilateSquare(Map m, int px, int py) {
        return dilateCustom(m, px, py, 1);
    }

    /**
     * Same steps as dilateCustom but with GridPattern in place of InverseGridPattern; erodeSquare
     * fixes the threshold at 1.
     */
    public static Map erodeCustom(Map m, int px, int py, int thr) {
        GridPattern k = new GridPattern();
        k.periodX = px;
        k.periodY = py;
        k.threshold = thr;
        return makeFilteredMap(k, m, decode(""));
    }

    public static Map erodeSquare(Map m, int px, int py) {
        return erodeCustom(m, px, py, 1);
    }

    /**
     * The radius is stored in ConstantPattern.value as given, with no range check.
     */
    public static Map dilateRadius(Map m, int radius) {
        ConstantPattern k = new ConstantPattern();
        k.value = radius;
        return makeFilteredMap(k, m, decode(""));
    }

    /**
     * Ops.pointwise runs first, and the shared box pattern is then applied to its output.
     */
    public static Map pointwiseOp(Map m) {
        return dilateBox(Ops.pointwise(m));
    }

    public static Map dilate2x2(Map m) {
        return dilateSquare(m, 2, 2);
    }

    public static Map dilate4x4(Map m) {
        return dilateSquare(m, 4, 4);
    }

    /**
     * The square wrappers pass equal periods on both axes: 8 gives periodX = periodY = 8 with
     * threshold 1.
     */
    public static Map dilate8x8(Map m) {
        return dilateSquare(m, 8, 8);
    }

    public static Map dilate2x2Alt(Map m) {
        return dilateSquare(m, 2, 2);
    }

    public static Map randomScale(Map m) {
        return Ops.random(m, 255);
    }

    // XOR-decodes an obfuscated string literal with a five-value cycling key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            // The key depends only on i % 5, so index 0 uses 25, and index 6 wraps back to case 1
            // and uses 29.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 105;
                    break;
            }
            // XOR with the same position-based key sequence is self-inverse, so decoding a decoded
            // string gives back the original characters.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
