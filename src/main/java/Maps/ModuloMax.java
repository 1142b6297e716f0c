/*
 * For border cells, collects angles through SeamCarver.collectAngles into a ten-slot array and
 * raises bitmap[pos] to the largest of them after reduction modulo 180, counting a result of 0 as
 * 1.
 */
package Maps;

class ModuloMax implements Rule
{
    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        if ((border[pos]) == 0)
        {
            return;
        }

        int[] keepAngles = new int[10];
        // Only the first min(returned count, bitmap.length) angles are read.
        int length = Math.min(SeamCarver.
                         collectAngles(pos, border, keepMask, keepValues, keepAngles,
                                       params[0]),
                         bitmap.length);

        for (int i = 0; i < length; i++)
        {
            int cur = keepAngles[i];
            // For example, 270 becomes 90, while 180 becomes 0 and is then bumped to 1.
            cur = cur % 180;
            if (cur == 0)
            {
                cur = 1;
            }
            // bitmap[pos] is not reset first, so a larger earlier value survives.
            bitmap[pos] = Math.max(cur, bitmap[pos]);
        }
    }
}
