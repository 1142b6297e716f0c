/*
 * Steps through every cell of a SpatialGrid in row-major order, handing back each cell's Vector.
 * It reads the grid's columns, rows and cells fields directly and locks on the grid while it reads
 * each cell.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class GridEnumerator implements Enumeration {
    int index;
    int limit;
    final SpatialGrid grid;

    GridEnumerator(SpatialGrid grid) {
        this.grid = grid;
        index = 0;
        // The cell count is taken once here, so the walk covers the grid's size as it was when the
        // enumerator was built.
        limit = grid.columns * grid.rows;
    }

    public boolean hasMoreElements() {
        return (index < limit);
    }

    public Object nextElement() {
        synchronized(grid) {
            // Both subscripts see the same index, because the column part is evaluated before
            // index++ runs; with 3 columns, index 4 gives cells[1][1] and leaves index at 5.
            if (index < limit) { return (grid.cells[index % grid.columns][index++ / grid.columns]); }
            throw new NoSuchElementException(decodeString(""));
        }
    }

    /**
     * XOR with the same cycling key is its own inverse, so a second pass over the result restores
     * the input.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        String retVal;
        char x;

        int length = chars.length;
        int limiter;
        int index = 0;
        int i = index;
        // XOR each character with a key that cycles every five characters
        do {
            switch(i%5) {
                case 0: limiter = 79;
                    break;
                case 1: limiter = 64;
                    break;
                case 2: limiter = 80;
                    break;
                case 3: limiter = 104;
                    break;
                default: limiter = 36;
                    break;
            }
            x =(char)(chars[i] ^ limiter);
            chars[i] = x;
            i = ++index;
        } while (index < length);
        retVal = new String(chars);
        return retVal;
    }
}
