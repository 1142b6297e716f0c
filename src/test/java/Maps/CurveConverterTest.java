package Maps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.cymelia.parc.pda.geometry.MCCCCurveArray;

/**
 * The pieces and contours that processInk's ImageSaver.convert (and Easy,
 * CurveExtractor) make of a dithered map: PointerLinks.label, then
 * CurveConverter.convert. (Cutting curves at their corners goes through
 * GeoMath, whose Ops base makes a Frame, so it can't run headless.)
 */
class CurveConverterTest {

    /** A ring of 3x3 with a hole, a dot, and a dot that only touches it at a corner. */
    private static final int[] INK = {
        1, 1, 1, 0, 0, 0, 0,
        1, 0, 1, 0, 0, 1, 0,
        1, 1, 1, 0, 0, 0, 1,
        0, 0, 0, 0, 0, 0, 0};
    private static final int W = 7, H = 4;

    @Test
    void areasAreLabelledByConnectivity() {
        int[] four = PointerLinks.label(INK, W, 4, false);
        assertEquals(1, four[0]);
        assertEquals(1, four[16]);
        assertEquals(2, four[12]);
        assertEquals(3, four[20]);
        int[] eight = PointerLinks.label(INK, W, 8, false);
        assertEquals(eight[12], eight[20]);
        // with roots each pixel names the first pixel of its area; the area at 0 keeps 0
        int[] roots = PointerLinks.label(INK, W, 8, true);
        assertEquals(0, roots[16]);
        assertEquals(12, roots[20]);
    }

    @Test
    void contoursFillBackToTheRingTheyRunAround() {
        int[] ring = {
            0, 0, 0, 0, 0,
            0, 1, 1, 1, 0,
            0, 1, 0, 1, 0,
            0, 1, 1, 1, 0,
            0, 0, 0, 0, 0};
        MCCCCurveArray[] outer = new MCCCCurveArray[2];
        Vector[] holes = new Vector[2];
        CurveConverter.convert(0, ring, 5, 5, outer, holes, new int[25], new byte[25]);
        assertEquals(1, holes[1].size());
        Vector chains = new Vector(holes[1]);
        chains.insertElementAt(outer[1], 0);
        byte[] mask = new byte[25];
        MCCCCurveArray.fillMask(chains, mask, 5, 0, 0, 4, 4, 0, 0);
        for (int i = 0; i < 25; i++)
            assertEquals(ring[i], mask[i], "pixel " + i);
    }
}
