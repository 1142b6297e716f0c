/*
 * Works only on cells that are zero in accums[1] and for which maxOf(keepMask) is non-zero. It
 * finds the first even-indexed keepValues neighbor that is marked in accums[1], then writes 1, 2
 * or 3 to bitmap[pos] depending on whether that neighbor's accums[0] value is greater than, less
 * than or equal to the cell's own.
 */
package Maps;

class NeighborCompare implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        DataGrid keyBuffer = accums[1];
        if (keyBuffer.getValueAt(pos) != 0 || app.codec.ImageUtils.maxOf(keepMask) == 0)
        {
            return;
        }

        DataGrid imgBuffer = accums[0];
        int homeVal = imgBuffer.getValueAt(pos);

        int length = keepMask.length;
        // The bound comes from keepMask, but the loop indexes keepValues, so keepValues must be at
        // least as long as keepMask.
        for (int i = 0; i < length; i += 2)
        {
            int other = keepValues[i];
            if (keyBuffer.getValueAt(other) == 0) continue;
            int curVal = imgBuffer.getValueAt(other);
            // For example, with a home value of 10, a neighbor value of 12 gives 1 and a value of
            // 10 gives 3.
            if (curVal > homeVal)
            {
                bitmap[pos] = 1;
            }
            else if (curVal < homeVal)
            {
                bitmap[pos] = 2;
            }
            else
            {
                bitmap[pos] = 3;
            }
            // Only the first marked neighbor is compared; if none is marked, bitmap[pos] is left
            // as it was.
            return;
        }

    }
}
