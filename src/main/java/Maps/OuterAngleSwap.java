/*
 * Takes a three-point path from SeamCarver.findEdgeStarts and treats it as a ring. For each point,
 * it measures the angle difference between that point's predecessor and successor around the
 * reference value from neighbor[params[0]]. The point whose two outer neighbors are farthest apart
 * is kept along with that pair. The outer pair then swaps homeBuffer values in outputBuffer, but
 * only if the largest difference is below params[1] and Ops.angleBetween accepts the middle point
 * with that pair.
 */
package Maps;

class OuterAngleSwap implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        int path[] = SeamCarver.findEdgeStarts(pos, order, neighbor, keepMask, keepValues, border, accums, bitmap, params);
        if (path == null || path.length != 3)
        {
            return;
        }

        DataGrid homeBuffer = accums[1];
        DataGrid outputBuffer = accums[2];
        // Reference value the path angles are measured from
        int refColor = homeBuffer.getValueAt(neighbor[(int)params[0]]);

        int length = path.length;
        int[] angles = new int[length];
        int vec1 = 0;
        int vec2 = 0;
        int idx3 = 0;
        int big = 0;
        // prev starts at the last point and next at index 1, so for point 0 the outer pair is
        // path[2] and path[1].
        int prev = path[length - 1];
        int next = 1;
        int dist = 0;

        for (int i = 0; i < length; i++)
        {
            int cur = path[i];
            int following = path[next];

            // Angles of the points before and after the current one
            int prevAngle = GeoMath.pointAngle(refColor, prev, SeamCarver.width);
            int nextAngle = GeoMath.pointAngle(refColor, following, SeamCarver.width);
            GeoMath.pointAngle(refColor, cur, SeamCarver.width);

            dist = Ops.angleDiff(prevAngle, nextAngle);

            angles[i] = dist;

            // Remember the pair with the largest angle difference
            if (dist > big)
            {
                big = dist;
                vec1 = prev;
                vec2 = following;
                idx3 = cur;
            }
            prev = cur;
            // Advances next cyclically, so following is path[1], path[2] and path[0] for i = 0, 1
            // and 2.
            next = (next + 1) % length;
        }

        // Swap only while below the angle threshold
        if (big < (int)params[1] && Ops.angleBetween(idx3, vec1, vec2))
        {
            // Reads come from homeBuffer and writes go to outputBuffer, so no temporary is needed
            // when the two grids are distinct.
            outputBuffer.setValueAt(vec2, homeBuffer.getValueAt(vec1));
            outputBuffer.setValueAt(vec1, homeBuffer.getValueAt(vec2));
        }
    }
}
