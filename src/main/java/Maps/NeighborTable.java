/*
 * Lists the eight neighbours of a pixel in a row-major image, both as x and y steps and as flat
 * index offsets for the given row width.
 */
package Maps;

public class NeighborTable {
    public int[] offsets;
    public int[] dx;
    public int[] dy;

    public NeighborTable(int width) {
        int[] localInts = new int[8];
        localInts[0] = 1;
        localInts[1] = 1;
        localInts[3] = -1;
        localInts[4] = -1;
        localInts[5] = -1;
        localInts[7] = 1;
        this.dx = localInts;
        int[] arrayOfInt1 = new int[8];
        arrayOfInt1[1] = -1;
        arrayOfInt1[2] = -1;
        arrayOfInt1[3] = -1;
        arrayOfInt1[5] = 1;
        arrayOfInt1[6] = 1;
        arrayOfInt1[7] = 1;
        this.dy = arrayOfInt1;
        // Each offset equals dx + dy × width for the same slot, going round from +x; with width
        // 100, slot 6 (dy 1) is +100, one row down.
        this.offsets = new int[] { 1, -width + 1, -width,
            -width - 1, -1, width - 1, width, width + 1 };
    }
}
