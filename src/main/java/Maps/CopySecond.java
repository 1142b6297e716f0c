/*
 * Writes neighbor[2] into bitmap[pos] and ignores every other input.
 */
package Maps;

class CopySecond implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {
        bitmap[pos] = neighbor[2];
    }
}
