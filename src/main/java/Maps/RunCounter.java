/*
 * Counts the runs of non-zero entries in keepMask, treated as a ring, and stores the count in
 * bitmap[pos].
 */
package Maps;

class RunCounter implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        int result = 0;

        int length = keepMask.length;
        // Seeding prevValue with the last entry joins a run that wraps around the end; {1,0,0,1}
        // counts 1, and an all-zero or an all-non-zero ring gives 0.
        int prevValue = keepMask[length-1];

        // Count the starts of non-zero runs around the ring
        for (int i = 0; i < length; i++)
        {
            int value = keepMask[i];
            if (value != 0 && prevValue == 0)
            {
                result++;
            }
            prevValue = value;
        }

        bitmap[pos] = result;
    }
}
