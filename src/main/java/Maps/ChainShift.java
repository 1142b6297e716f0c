/*
 * Shifts values one step along a path from SeamCarver.findEdgeStarts: each point receives, in
 * outputBuffer, the homeBuffer value of the point before it, and the first point receives the last
 * one's.
 */
package Maps;

class ChainShift implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        int path[] = SeamCarver.findEdgeStarts(pos, order, neighbor, keepMask, keepValues, border, accums, bitmap, params);
        // A null or single-point path has nothing to shift.
        if (path == null || path.length == 1)
        {
            return;
        }

        DataGrid homeBuffer = accums[1];
        DataGrid outputBuffer = accums[2];

        int tailStart = path.length;
        // Seeding tail with the last point closes the ring; for path [p,q,r], p gets r's value, q
        // gets p's and r gets q's.
        int tail = path[tailStart-1];
        int cur = 0;

        // Each point takes the value of the point before it on the path
        for (int i = 0; i < tailStart; i++)
        {
            cur = path[i];
            outputBuffer.setValueAt(cur, homeBuffer.getValueAt(tail));
            tail = cur;
        }
    }
}
