/*
 * Fills bitmap from the four-entry order pattern. {0,1,1,0} sets bitmap[pos] to 1. {1,0,0,1} marks
 * bitmap[pos+1] and gives pos its border value unless pos is already set. Any other cell left at
 * zero takes its border value.
 */
package Maps;

class PatternFill implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        if (order[0] == 0 && order[1] == 1 && order[2] == 1 && order[3] == 0)
        {
            bitmap[pos] = 1;

            // Whether or not this returns, the cell is already 1, so the fallback below cannot
            // change it.
            if (Ops.counter == 0)
            {
                return;
            }
        }
        if (order[0] == 1 && order[1] == 0 && order[2] == 0 && order[3] == 1)
        {

            // This writes the next slot, so pos must not be the last index of bitmap.
            bitmap[pos + 1] = 1;

            if (bitmap[pos] != 0)
            {
                return;
            }

            bitmap[pos] = border[pos];

            if (Ops.counter == 0)
            {
                return;
            }
        }

        // Fallback step: zero entries take border[pos], and non-zero entries are kept.
        if (bitmap[pos] == 0)
        {
            bitmap[pos] = border[pos];
        }
    }
}
