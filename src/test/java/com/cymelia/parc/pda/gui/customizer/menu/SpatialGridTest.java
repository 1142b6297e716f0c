/*
 * Places all-ink bitmaps into the cells of a SpatialGrid and checks the layout. Cells are sized to
 * the widest and highest bitmap, each bitmap is moved into its cell, a full grid grows by one row,
 * and removing the widest bitmap shrinks the cells. containsAll holds only for nodes that share
 * one cell.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.image.BinaryImage;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.objectspace.jgl.DList;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The page grid in which the matching workbench lays out the bitmaps of a figure group. */
class SpatialGridTest {

    private static Bitmap bitmap(int w, int h, float x, float y) {
        // The BinaryImage is filled with 1, so every pixel is ink.
        return new Bitmap(new BinaryImage(w, h, (byte) 1), x, y);
    }

    @Test
    void loadedBitmapsFillFreeCellsAndTheGridGrowsARowWhenFull() {
        // The grid has two cells per row and starts with one row, so the third bitmap does not fit
        // and adds a second row.
        SpatialGrid grid = new SpatialGrid("page", 2, 1);
        Bitmap first = bitmap(10, 6, 3, 4);
        Bitmap second = bitmap(4, 8, 50, 50);
        Bitmap third = bitmap(5, 5, 0, 0);
        grid.addBitmap(first);
        grid.addBitmap(second);
        grid.addBitmap(third);

        assertEquals(2, grid.getRowCount());
        assertEquals(20, grid.getWidth());   // cells as wide as the widest bitmap
        assertEquals(16, grid.getHeight());  // and as high as the highest
        // each bitmap is moved into its cell
        assertEquals(3f, first.red());
        assertEquals(4f, first.green());
        // The second bitmap moves from (50, 50) into the second cell, and its red becomes 10, one
        // cell width.
        assertEquals(10f, second.red());
        assertEquals(2f, second.green());
        // The third bitmap opens the new row at red 0 and green 8, one cell height down.
        assertEquals(0f, third.red());
        assertEquals(8f, third.green());

        // cells() yields the cells in fill order, one bitmap in each here.
        Enumeration cells = grid.cells();
        assertTrue(((Vector) cells.nextElement()).contains(first));
        assertTrue(((Vector) cells.nextElement()).contains(second));
        assertTrue(((Vector) cells.nextElement()).contains(third));
    }

    @Test
    void removingTheWidestBitmapShrinksTheCellsAndMovesTheOthers() {
        SpatialGrid grid = new SpatialGrid("page", 2, 1);
        Bitmap wide = bitmap(10, 6, 0, 0);
        Bitmap narrow = bitmap(4, 8, 20, 0);
        grid.addBitmap(wide);
        grid.addBitmap(narrow);
        // With cells 10 wide, narrow sits in the second cell at red 10.
        assertEquals(10f, narrow.red());

        grid.remove(wide);
        // Only narrow is left, so cells shrink to its width of 4, the two-cell row to 8, and
        // narrow moves to red 4.
        assertEquals(8, grid.getWidth());
        assertEquals(4f, narrow.red());
    }

    @Test
    void anElementAddedToAnEmptyCellIsMovedIntoThatCell() {
        SpatialGrid grid = new SpatialGrid("page", 3, 1);
        grid.addBitmap(bitmap(4, 4, 0, 0));
        Enumeration cells = grid.cells();
        // Skips the first cell, which holds the bitmap, and the empty second cell.
        cells.nextElement();
        cells.nextElement();
        Vector third = (Vector) cells.nextElement();
        Bitmap graph = bitmap(4, 4, 0, 0);

        assertSame(third, grid.addTo(graph, third));
        // addTo returns the cell it used, and graph moves to red 8, two 4-wide cells across.
        assertEquals(8f, graph.red());
    }

    @Test
    void selectionIsInOneGroupOnlyWhenAllItsNodesShareACell() {
        SpatialGrid grid = new SpatialGrid("page", 2, 1);
        Bitmap a = bitmap(4, 4, 0, 0);
        Bitmap b = bitmap(4, 4, 0, 0);
        grid.addBitmap(a);
        grid.addBitmap(b);
        DList both = new DList();
        both.add(a);
        both.add(b);
        DList one = new DList();
        one.add(b);
        DList outside = new DList();
        outside.add(bitmap(1, 1, 0, 0));

        // a and b went into different cells, so together they fail; b alone passes, and a bitmap
        // that was never added fails.
        assertFalse(grid.containsAll(both));
        assertTrue(grid.containsAll(one));
        assertFalse(grid.containsAll(outside));
    }
}
