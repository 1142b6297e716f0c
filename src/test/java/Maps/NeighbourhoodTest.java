package Maps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The per-pixel rules that the map filters run over a window, and the neighbour tests of the
 * skeleton tracers. (A whole Map can't be built here: its level names are hidden strings.)
 */
class NeighbourhoodTest {

    /** The cells of a 3 × 3 window, and its border ring as SeamCarver.copyRegion walks it. */
    private static final int[] CELLS = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final int[] RING_CELLS = {5, 2, 1, 0, 3, 6, 7, 8};

    private static DataGrid grid(int... values) {
        return new DataGrid(values, 3, 1);
    }

    @Test
    void rulesCombineTheirNeighboursAsNamed() {
        // the smallest 4-neighbour label that differs from the centre
        assertEquals(3, new MinNeighbor().neighborhoodScore(0, 0, 0, 7, 5, 3, 0, 0, 0));

        // the neighbours of equal angle are added up: 7 + 1 × (2 + 3)
        int[] result = new int[9];
        new WeightedSum().apply(4, CELLS, CELLS, new int[] {2, 3, 0, 0, 0, 0, 0, 0}, RING_CELLS, new int[3],
                new DataGrid[] {grid(new int[9]), grid(0, 0, 0, 0, 7, 0, 0, 0, 0), grid(new int[9])}, result, null);
        assertEquals(12, result[4]);

        // a sum past the largest int stays there
        assertEquals(Integer.MAX_VALUE, new SaturatingAddOp().apply(Integer.MAX_VALUE - 1, 5));
    }

    @Test
    void angleSwapWalksThreeRunsOnTheEightCellRing() {
        SeamCarver.width = 3;
        DataGrid[] grids = {grid(0, 0, 0, 0, 1, 0, 0, 0, 0), grid(10, 20, 30, 40, 4, 60, 70, 80, 90), grid(new int[9])};
        assertDoesNotThrow(() -> new OuterAngleSwap().apply(4, CELLS, CELLS, new int[] {1, 0, 1, 0, 1, 0, 0, 0},
                RING_CELLS, new int[3], grids, new int[3], new float[] {4, 360}));
    }

    @Test
    void gaussMaskFillsTheSharedKernel() {
        int length = Ops.makeGaussMask(2);
        assertTrue(length > 0 && length <= GeoMath.sf.length);
        assertTrue(GeoMath.sf[0] > GeoMath.sf[1]);
    }

    @Test
    void skeletonPixelsOnTheLeftAndRightBorderAreNotNeighbours() {
        // two vertical lines, in the first and the last column
        int[] lines = {1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1};
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) bytes[i] = (byte) lines[i];

        // (0, 1) has its north (bit 2) and south (bit 6) neighbours, none from the row above
        assertEquals(0x44, RegionBuilder.neighborsOf(bytes, 4, 4, 4, MapSkeletonizer.ringOffsets(4), 8, null));

        int[] expected = {1, 0, 0, 2, 1, 0, 0, 2, 1, 0, 0, 2, 1, 0, 0, 2};
        int[] paths = new int[16];
        assertEquals(2, PathFinder.searchPaths(lines.clone(), paths, new int[16], 4, 4, 10000, 8,
                MapSkeletonizer.bitCountTable).size());
        assertArrayEquals(expected, paths);

        int[] labels = new int[16];
        MapSkeletonizer.floodFill(lines.clone(), labels, new int[16], new int[16], new int[16], 4, 4, 10000, 8,
                MapSkeletonizer.bitCountTable);
        assertArrayEquals(expected, labels);
    }

    @Test
    void nineNeighbourCoordinatesTurnByTheAngleInDegrees() {
        // a quarter turn takes (10, 0) to (0, 10)
        assertEquals(0, MapTransforms2.rotateXCoord(10, 0, 90));
        assertEquals(10, MapTransforms2.rotateYCoord(10, 0, 90));
    }
}
