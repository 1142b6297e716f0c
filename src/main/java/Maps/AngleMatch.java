/*
 * For a border cell, scans the even-indexed entries of keepValues and writes into bitmap[pos] the
 * first one that is non-zero in accums[0] and whose accums[1] value differs in angle from the
 * center neighbor's by more than params[0].
 */
package Maps;

class AngleMatch implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        if ((border[pos]) == 0)
        {
            return;
        }
        // Index 4 is the center of the neighbor array; its image value is the reference every
        // candidate is compared against.
        int cur = neighbor[4];

        DataGrid keyBuffer = accums[0];
        DataGrid imgBuffer = accums[1];
        int min = (int)params[0];
        int curValue = imgBuffer.getValueAt(cur);
        int length = keepValues.length;

        // Only even indexes are visited, and the first match returns, so earlier entries win; with
        // no match bitmap[pos] is left unchanged.
        for (int i = 0; i < length; i+=2)
        {
            int other = keepValues[i];
            if (keyBuffer.getValueAt(other) != 0
                    && Ops.angleDiff(curValue, imgBuffer.getValueAt(other)) > min)
            {
                bitmap[pos] = other;
                return;
            }
        }

    }
}
