/*
 * Runs sortInts on order and writes the element at index length/2 into bitmap[pos].
 */
package Maps;

class MedianPicker implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {
        app.codec.ImageUtils.sortInts(order);
        // For nine values this is index 4; for an even length it is the upper of the two middle
        // entries.
        int index = order.length/2;
        bitmap[pos] = order[index];
    }

}
