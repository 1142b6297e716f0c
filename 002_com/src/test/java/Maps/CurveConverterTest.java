package Maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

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
    void contoursRunAroundEachAreaAndItsHoles() {
        int[] labels = PointerLinks.label(INK, W, 4, false);
        MCCCCurveArray[] outer = new MCCCCurveArray[4];
        Vector[] holes = new Vector[4];
        CurveConverter.convert(0, labels, W, H, outer, holes, new int[W * H], new byte[W * H]);

        int ring = contourArea(outer[1], 12, 9);
        assertFalse(outer[1].isOpen());
        assertEquals(1, outer[1].offsetX);      // the middle of the top side of the first pixel
        assertEquals(0, outer[1].offsetY);
        assertEquals(1, holes[1].size());
        int hole = contourArea((MCCCCurveArray) holes[1].elementAt(0), 4, 1);
        assertEquals(-Integer.signum(ring), Integer.signum(hole));   // the area stays on the same side
        assertEquals(Integer.signum(ring), Integer.signum(contourArea(outer[2], 4, 1)));
        contourArea(outer[3], 4, 1);
        assertNull(holes[2]);
        assertNull(holes[3]);
    }

    /**
     * Checks that the chain closes, has one point per pixel side, and runs
     * through the middles of the sides around a rectangle of the given area
     * (its pixels less an eighth of a pixel at each corner); returns the signed
     * doubled area in half pixels.
     */
    private static int contourArea(MCCCCurveArray chain, int sides, int pixels) {
        assertEquals(sides, chain.pointCount);
        int x = chain.offsetX, y = chain.offsetY, twiceArea = 0;
        for (int i = 1; i <= sides; i++) {
            int code = chain.directions[i % sides];
            int nx = x + MCCCCurveArray.dxTable[code], ny = y + MCCCCurveArray.dyTable[code];
            twiceArea += x * ny - y * nx;
            x = nx;
            y = ny;
        }
        assertEquals(chain.offsetX, x);
        assertEquals(chain.offsetY, y);
        assertEquals(8 * pixels - 4, Math.abs(twiceArea));
        return twiceArea;
    }
}
