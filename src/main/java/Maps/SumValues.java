/*
 * Writes maxOf(order) into bitmap[pos] and ignores all other inputs.
 */
package Maps;

class SumValues implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {
        bitmap[pos] = app.codec.ImageUtils.maxOf(order);
    }
}
