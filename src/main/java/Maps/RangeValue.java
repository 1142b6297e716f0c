/*
 * For border cells, stores in bitmap[pos] the result of SeamCarver.labelRegions on order, with
 * params[0] and params[1] cast to int and a fixed 1; other cells keep their value.
 */
package Maps;

class RangeValue implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        if ((border[pos]) == 0)
        {
            return;
        }

        bitmap[pos] = (SeamCarver.labelRegions(order, (int)params[0],
                                         (int)params[1],
                                         1));
    }
}
