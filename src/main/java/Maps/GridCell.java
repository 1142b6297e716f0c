/*
 * Models one cell of a row-major grid. The constructor splits a flat index into column and row
 * using the grid width, and keeps the cell's value and the grid size. The neighbors and label
 * fields start as null for other code to fill. toString prints value, index, column, row and the
 * label list, in that order.
 */
package Maps;

import app.codec.IntVector;
import app.codec.ImageUtils;
import java.util.Vector;

public class GridCell extends Ops {

    public int width;

    public int height;

    public int index;

    /**
     * Set only by the constructor as index modulo width, so it is not recomputed if index is
     * changed later.
     */
    public int column;

    /**
     * Set only by the constructor as index divided by width, using integer division.
     */
    public int row;

    public int value;

    public Vector neighbors = null;

    public IntVector label = null;

    public String toString() {
        // A null label prints a decoded constant in place of the formatted list.
        String cat = label != null ? ImageUtils.formatList(label) : xorDecode("");
        return new StringBuffer(xorDecode("")).
                append(value).append(" ").
                append(index).append(" ").
                append(column).append(" ").
                append(row).append(" ").
                append(cat).append("]").
                toString();
    }

    /**
     * Splits the flat index by width: with width 4, index 10 gives column 10 % 4 = 2 and row 10 /
     * 4 = 2. A width of zero throws ArithmeticException here.
     */
    public GridCell(int i, int value, int width, int height) {
        this.index = i;
        this.width = width;
        this.height = height;
        this.column = i % width;
        this.row = i / width;
        this.value = value;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(String input) {
        char[] data = input.toCharArray();
        int length = data.length;
        boolean firstPass = length <= 1;
        for (int index = 0; firstPass || index < length; index++) {
            firstPass = false;
            char key;
            // The key cycles with the position modulo 5, so positions 2, 7 and 12 are all XORed
            // with the same key.
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 16;
                    break;
            }
            data[index] ^= key;
        }
        return new String(data);
    }
}
