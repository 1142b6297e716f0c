/*
 * Builds grids with rows 4 values wide from one 12-value array, which gives three rows. The tests
 * check that storage modes 0 to 3 give back every value, that single values set later show in
 * reads and in whole-array copies, and that region reads mark cells outside the grid.
 */
package Maps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The row storage of every map: blocks of run-length, delta or byte compressed values. */
class DataGridTest {

    private static final int[] PIXELS = {7, 7, 7, 7, 1, 2, 3, 4, 0, 0, 0, 9};

    @Test
    void eachStorageModeGivesBackItsValues() {
        for (int mode = 0; mode <= 3; mode++) {
            DataGrid grid = new DataGrid(PIXELS.clone(), 4, mode);
            assertEquals(3, grid.blockCount());
            assertArrayEquals(PIXELS, grid.toIntArray(), "mode " + mode);
            // valueAt takes column then row: (2, 1) is index 1 * 4 + 2 = 6, which holds 3.
            assertEquals(3, grid.valueAt(2, 1));
            assertEquals(9, grid.valueAt(3, 2));
        }
    }

    @Test
    void singleValuesAreSetThroughTheSparseListAndFlushedIntoTheirRow() {
        DataGrid grid = new DataGrid(PIXELS.clone(), 4, 1);
        // setValueAt takes a flat index: 5 is column 1 of row 1, the cell valueAt(1, 1) reads back
        // below.
        grid.setValueAt(5, 8);
        grid.setValueAt(11, 0);
        assertEquals(8, grid.valueAt(1, 1));
        int[] expected = PIXELS.clone();
        expected[5] = 8;
        expected[11] = 0;
        assertArrayEquals(expected, grid.toIntArray());
        DataGrid bytes = new DataGrid(PIXELS.clone(), 4, 1);
        bytes.setValueAt(5, 8);
        assertEquals(8, bytes.toByteArray()[5]);
    }

    @Test
    void regionsOutsideTheGridAreMarked() {
        DataGrid grid = new DataGrid(PIXELS.clone(), 4, 0);
        // Read row by row, the window starting at column 3, row 1 gives 4 and 9 from the last
        // column and -1 for the column past the edge.
        assertArrayEquals(new int[] {4, -1, 9, -1},
                grid.getRegion(3, 1, 4, 3, 2, 2));
    }
}
