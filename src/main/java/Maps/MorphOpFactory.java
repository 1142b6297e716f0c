/*
 * Builds single-kernel maps, normalized pairs, quantized maps and three-layer sets from one source
 * map. Each static field holds one kernel instance that every call of the matching method reuses.
 * applyOp wraps the source and a kernel in a new Map. The normalizedOp methods derive two maps,
 * normalize them to 255 and attach a label. The triple methods call three of the other builders
 * and wrap their results in a LabelledMapSet with the source.
 */
package Maps;

import app.codec.Quantizer;

public class MorphOpFactory extends Ops {

    /**
     * Every call of the matching method shares this one instance, so a kernel must not hold state
     * between uses.
     */
    static AverageChannelOp dilateOp = new AverageChannelOp();
    static ChannelSumOp erodeOp = new ChannelSumOp();
    static RedChannelOp openOp = new RedChannelOp();
    static GreenChannelOp closeOp = new GreenChannelOp();
    static BlueChannelOp thinOp = new BlueChannelOp();
    static BlueIsZeroOp skeletonOp = new BlueIsZeroOp();
    static HueOp pruneOp = new HueOp();
    static SaturationOp2 hitMissOp = new SaturationOp2();
    static BrightnessOp bridgeOp = new BrightnessOp();
    static SaturationValueOp shrinkOp = new SaturationValueOp();
    static HsbSumOp fillOp = new HsbSumOp();

    public static Map flushTracked(Map m) {
        // Only an ImageMap is loaded, and the same object is returned in either case.
        if (m instanceof ImageMap) {
            ((ImageMap) m).load();
        }
        return m;
    }

    static Map applyOp(ColorChannelOp kernel, Map src, String gName) {
        return new Map(src, kernel, gName);
    }

    public static Map dilate(Map m) { return applyOp(dilateOp, m, decryptString("")); }

    public static Map erode(Map m) { return applyOp(erodeOp, m, decryptString("")); }

    public static Map open(Map m) { return applyOp(openOp, m, decryptString("")); }

    public static Map close(Map m) { return applyOp(closeOp, m, decryptString("")); }

    public static Map thin(Map m) { return applyOp(thinOp, m, decryptString("")); }

    public static Map skeleton(Map m) { return applyOp(skeletonOp, m, decryptString("")); }

    public static Map normalizedOpA(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));

        // nh and pg are both derived from m and are normalized against each other with 255 as the
        // scale.
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));

    }

    public static Map normalizedOpB(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));

    }

    public static Map normalizedOpC(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));
    }

    public static Map prune(Map m) { return applyOp(pruneOp, m, decryptString("")); }

    public static Map hitMiss(Map m) { return applyOp(hitMissOp, m, decryptString("")); }

    public static Map bridge(Map m) { return applyOp(bridgeOp, m, decryptString("")); }

    public static Map shrink2(Map m) { return applyOp(shrinkOp, m, decryptString("")); }

    public static Map fill(Map m) { return applyOp(fillOp, m, decryptString("")); }

    public static Map normalizedOpD(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));

    }

    public static Map normalizedOpE(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));

    }

    public static Map normalizedOpF(Map m) {
        Map nh = map(m, decryptString(""));
        Map pg = map(m, decryptString(""));
        return normalize(nh, pg, 255)
                .withLabel(decryptString(""));

    }

    // Quantizes the map's values into 256, 32 or 16 levels.
    public static Map scaledQuantize256(Map m) {
        // The Quantizer works on the first row's values only, together with the map's width and
        // height.
        Quantizer q = new Quantizer(m.firstRow().toIntArray(), m.width, m.height);
        return new Map(m, decryptString(""),
                new DataGrid(q.quantize(256), m.width, 1));
    }

    public static Map scaledQuantize32(Map m) {
        // The same as the 256-level version except for the number of levels.
        Quantizer q = new Quantizer(m.firstRow().toIntArray(), m.width, m.height);
        return new Map(m, decryptString(""),
                new DataGrid(q.quantize(32), m.width, 1));
    }

    public static Map scaledQuantize16(Map m) {
        Quantizer q = new Quantizer(m.firstRow().toIntArray(), m.width, m.height);
        return new Map(m, decryptString(""),
                new DataGrid(q.quantize(16), m.width, 1));
    }

    public static Map tripleDilateLayers(Map m) {
        // Each call builds all three layers anew, so open, close and thin each run once per set.
        return new LabelledMapSet(m, decryptString(""), new Map[]{open(m), close(m), thin(m)});
    }

    public static Map tripleOpenLayers(Map m) {
        return new LabelledMapSet(m, decryptString(""), new Map[]{
                normalizedOpA(m),
                normalizedOpB(m),
                normalizedOpC(m)
        });
    }

    public static Map tripleHitLayers(Map m) {
        // This set shares its first and third layers with tripleSkeletonLayers, and only the
        // middle layer differs.
        return new LabelledMapSet(m, decryptString(""), new Map[]{prune(m), hitMiss(m), bridge(m)});
    }

    public static Map tripleSkeletonLayers(Map m) {
        return new LabelledMapSet(m, decryptString(""), new Map[]{prune(m), shrink2(m), bridge(m)});
    }

    public static Map tripleFillLayers(Map m) {
        // The layers keep the order of the array, D then E then F.
        return new LabelledMapSet(m, decryptString(""), new Map[]{
                normalizedOpD(m),
                normalizedOpE(m),
                normalizedOpF(m)
        });
    }

    // XOR with a repeating five-value key
    private static String decryptString(String s) {
        char[] c = s.toCharArray();
        { int x = 0; while (x < c.length) { c[x] ^= (char)(x % 5 == 0 ? 0x16 : x % 5 == 1 ? 0x3F : x % 5 == 2 ? 0x17 : x % 5 == 3 ? 0x25 : 0x57); x++; } }
        return new String(c);
    }
}
