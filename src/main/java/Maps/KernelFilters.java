/*
 * Builds derived maps by sliding a one-dimensional window along linked chains of entries. For each
 * entry, neighbour values are gathered by following one link row forward and another backward, and
 * a pluggable filter object turns that window into the entry's result. convolveInt gathers one
 * value row, and convolveDual gathers a matching second row from another map. The public wrappers
 * fix only the filter, the reach in each direction and the extra parameters. Each filter is a
 * shared static instance, so every call of a wrapper reuses the same object.
 */
package Maps;

public class KernelFilters extends Ops {
    /**
     * Each filter object is created once and reused by every call, so any state a filter keeps
     * carries over from one call to the next.
     */
    static Updatable dilateKernel = new Updatable();
    static FirstValue erodeKernel = new FirstValue();
    static ForwardNonZero openKernel = new ForwardNonZero();
    static BackwardNonZero closeKernel = new BackwardNonZero();
    static NearestNonZeroDistance gradientKernel = new NearestNonZeroDistance();
    static RunLength topHatKernel = new RunLength();
    static TurnAngle blackHatKernel = new TurnAngle();
    static PointAngle medianKernel = new PointAngle();
    static LongerSegmentAngle rankKernel = new LongerSegmentAngle();
    static SlopeAngleMeasure meanKernel = new SlopeAngleMeasure();
    static AngleDifference varianceKernel = new AngleDifference();
    static AngleCostFunction sobelKernel = new AngleCostFunction();
    static Measurable laplaceKernel = new Measurable();
    static MergeStats cannyKernel = new MergeStats();
    static LineEnd bilateralKernel = new LineEnd();
    static RiverOrdering unsharpKernel = new RiverOrdering();
    static KernelConvolutionW thresholdKernel = new KernelConvolutionW();
    static MaxValueScan minKernel = new MaxValueScan();
    static ThresholdCount maxKernel = new ThresholdCount();
    static MinValueScan rangeKernel = new MinValueScan();
    static MinimumFinder smoothKernel = new MinimumFinder();

    /** Collects up to 'right' values along one link chain and up to 'left' along the other
      * into a row centred on each point, then lets the filter compute the result value. */
    static Map convolveInt
        (ScanFilter op, Map proto, Map srcMap, int right, int left,
         float[] extra, String label) {
        // Three maps are derived from proto: src supplies the forward links, ptr the backward
        // links and cur the per-entry stop index. The value rows of srcMap and of the result are
        // fetched for src, so they share its indexing.
        Map src = Ops.map(proto, decode(""));
        Map ptr = Ops.map(proto, decode(""));
        Map cur = Ops.map(proto, decode(""));
        int[] srcTop = src.topRow().getSingleBlock();
        int[] ptrLeft = ptr.topRow().getSingleBlock();
        // curFirst[k] is where a walk starting at entry k must stop. Index 0 also ends every walk.
        int[] curFirst = cur.rowFor(src).getSingleBlock();
        int[] srcNI = srcMap.rowFor(src).getSingleBlock();
        Map result = new Map(src, label);
        int[] resNI = result.topRow().getSingleBlock();
        // The result keeps the orientation of the value map rather than that of proto.
        result.flipped = srcMap.flipped;
        // Window layout: slot left holds the centre, slots left+1..left+right hold forward
        // neighbours and slots left-1..0 hold backward ones. For example, right=2 and left=1 give
        // len 4 with the centre at slot 1.
        int len = right+left+1;
        int[] hRow = new int[len];
        // Entries are processed from the last index down to 0. Entry 0 still gets a result, though
        // no walk can reach it as a neighbour.
        for (int oldY = srcTop.length-1; (oldY >= 0); oldY--) {
            // The window is reused, so values left from the previous entry must be cleared. Slots
            // the walks do not reach stay 0.
            for (int idx = 0; idx < len; idx++)
                hRow[idx] = 0;
            // toRI and fromRI mark the outermost filled slots. If a walk takes no step, its bound
            // stays 0 rather than the centre. For example, with left=1 and no links on either
            // side, both stay 0 while the centre sits at slot 1.
            int toRI = 0, fromRI = 0;
            hRow[left] = srcNI[oldY];
            int curFI = curFirst[oldY];
            int curI = srcTop[oldY];
            {int pix = 1; while (true) {
                // A walk ends after right steps, at index 0, or at the entry's stop index. A chain
                // shorter than the reach therefore leaves the outer slots at 0.
                if ((pix > right) || (curI == 0) || (curI == curFI)) break;
                toRI = left + pix;
                hRow[toRI] = srcNI[curI];
                curI = srcTop[curI];
                pix++;
            }}
            // The backward walk stops at the same index curFI as the forward walk.
            curI = ptrLeft[oldY];
            {int pix = 1; while (true) {
                if ((pix > left) || (curI == 0) || (curI == curFI)) break;
                fromRI = left - pix;
                hRow[fromRI] = srcNI[curI];
                curI = ptrLeft[curI];
                pix++;
            }}
            // The filter receives the whole window with its filled bounds and centre. extra is
            // passed through unchanged and is null for every wrapper except thresholdSingle.
            resNI[oldY] = op.apply(hRow, fromRI, left, toRI, extra);
        }
        return result;
    }

    /** Same as convolveInt, but gathers a second row of values from 'proxMap' alongside. */
    static Map convolveDual
        (PointMeasure op, Map proto, Map srcMap, Map proxMap, int right, int left,
         float[] extra, String label) {
        Map src = Ops.map(proto, decode(""));
        Map ptr = Ops.map(proto, decode(""));
        Map cur = Ops.map(proto, decode(""));
        int[] srcTop = src.topRow().getSingleBlock();
        int[] ptrLeft = ptr.topRow().getSingleBlock();
        int[] curFirst = cur.rowFor(src).getSingleBlock();
        int[] srcNI = srcMap.rowFor(src).getSingleBlock();
        // proxMap's row is also fetched for src, so slot i of hRow2 comes from the same entry as
        // slot i of hRow.
        int[] proxNI = proxMap.rowFor(src).getSingleBlock();
        Map result = new Map(src, label);
        int[] resNI = result.topRow().getSingleBlock();
        result.flipped = srcMap.flipped;
        int len = right+left+1;
        int[] hRow = new int[len];
        int[] hRow2 = new int[len];
        for (int oldY = srcTop.length-1; (oldY >= 0); oldY--) {
            // Both windows are cleared together, so unreached slots read 0 in each.
            for (int idx = 0; idx < len; idx++) {
                hRow[idx] = 0;
                hRow2[idx] = 0;
            }
            int toRI = 0, fromRI = 0;
            hRow[left] = srcNI[oldY];
            hRow2[left] = proxNI[oldY];
            int curFI = curFirst[oldY];
            int curI = srcTop[oldY];
            {int pix = 1; while (true) {
                if ((pix > right) || (curI == 0) || (curI == curFI)) break;
                toRI = left + pix;
                hRow[toRI] = srcNI[curI];
                hRow2[toRI] = proxNI[curI];
                curI = srcTop[curI];
                pix++;
            }}
            curI = ptrLeft[oldY];
            {int pix = 1; while (true) {
                if ((pix > left) || (curI == 0) || (curI == curFI)) break;
                fromRI = left - pix;
                hRow[fromRI] = srcNI[curI];
                hRow2[fromRI] = proxNI[curI];
                curI = ptrLeft[curI];
                pix++;
            }}
            // Both rows share one set of bounds, because every step of a walk writes the same slot
            // in each.
            resNI[oldY] = op.measure(hRow, hRow2, fromRI, left, toRI, extra);
        }
        return result;
    }

    /**
     * Reaches forward only: right i and left 0, so the centre is slot 0 of a window of i+1 slots.
     * The first argument supplies the links and stop indices (convolveInt's proto parameter), and
     * the second supplies the values.
     */
    public static Map dilate(Map map, Map proto, int i) {
        return convolveInt(dilateKernel, map, proto, i, 0, null, decode(""));
    }
    /**
     * Reaches backward only, so the centre is the last slot of a window of i+1 slots.
     */
    public static Map erode(Map map, Map proto, int i) {
        return convolveInt(erodeKernel, map, proto, 0, i, null, decode(""));
    }
    /**
     * Up to i forward neighbours and one backward neighbour.
     */
    public static Map open(Map map, Map proto, int i) {
        return convolveInt(openKernel, map, proto, i, 1, null, decode(""));
    }
    /**
     * One forward neighbour and up to i backward neighbours.
     */
    public static Map close(Map map, Map proto, int i) {
        return convolveInt(closeKernel, map, proto, 1, i, null, decode(""));
    }
    /**
     * Symmetric reach of i in each direction, giving a window of 2i+1 slots.
     */
    public static Map gradient(Map map, Map proto, int i) {
        return convolveInt(gradientKernel, map, proto, i, i, null, decode(""));
    }

    /**
     * Dual wrappers pass image as the link source, proto as the first value map and dual as the
     * second. This one reaches i both ways.
     */
    public static Map dilateDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(topHatKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map erodeDual(Map image, Map proto, Map dual, int i) {
        // Up to i forward neighbours but only one backward neighbour.
        return convolveDual(blackHatKernel, image, proto, dual, i, 1, null, decode(""));
    }
    public static Map openDual(Map image, Map proto, Map dual, int i) {
        // One forward neighbour and up to i backward neighbours.
        return convolveDual(medianKernel, image, proto, dual, 1, i, null, decode(""));
    }
    public static Map closeDual(Map image, Map proto, Map dual, int i) {
        // This wrapper and the ones below it differ only in the filter; all reach i in each
        // direction.
        return convolveDual(rankKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map gradientDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(meanKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map topHatDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(varianceKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map blackHatDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(sobelKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map medianDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(laplaceKernel, image, proto, dual, i, i, null, decode(""));
    }
    public static Map rankDual(Map image, Map proto, Map dual, int i) {
        return convolveDual(cannyKernel, image, proto, dual, i, i, null, decode(""));
    }

    /**
     * Single wrappers pass proto as the link source and image as the value map, the reverse of the
     * argument order used by dilate and its neighbours.
     */
    public static Map varianceSingle(Map proto, Map image, int i) {
        return convolveInt(bilateralKernel, proto, image, i, i, null, decode(""));
    }
    /**
     * Fixed reach of 1 each way, so the filter always sees a three-slot window.
     */
    public static Map smoothSingle(Map proto, Map image) {
        return convolveInt(unsharpKernel, proto, image, 1, 1, null, decode(""));
    }
    public static Map thresholdSingle(Map proto, Map image, int i, float sigma) {
        // Derives a size from sigma through GeoMath.normalizeKernel and hands the filter {sigma,
        // size} as extra. The int size is widened to float in the array.
        int size = GeoMath.normalizeKernel(sigma, GeoMath.sf);
        return convolveInt(thresholdKernel, proto, image, i, i, new float[] {sigma, size},
                           decode(""));
    }
    public static Map minSingle(Map proto, Map image, int i) {
        return convolveInt(minKernel, proto, image, i, i, null, decode(""));
    }
    public static Map maxSingle(Map proto, Map image, int i) {
        return convolveInt(maxKernel, proto, image, i, i, null, decode(""));
    }
    public static Map rangeSingle(Map proto, Map image, int i) {
        return convolveInt(rangeKernel, proto, image, i, i, null, decode(""));
    }
    public static Map sobelSingle(Map proto, Map image, int i) {
        return convolveInt(smoothKernel, proto, image, i, i, null, decode(""));
    }

    /** Decodes an obfuscated string literal with a repeating five-value XOR key. */
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its position modulo 5; for example,
        // position 7 uses the key for case 2. XORing again with the same key restores the
        // character.
        char[] cs = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 100; break;
                case 1: key = 55; break;
                case 2: key = 49; break;
                case 3: key = 30; break;
                default: key = 116; break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while (i < cs.length);
        return new String(cs);
    }
}
