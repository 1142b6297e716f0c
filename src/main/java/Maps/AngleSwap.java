/*
 * Takes a path from SeamCarver.findEdgeStarts and acts only when it has exactly three points. Each
 * point's angle is measured around the reference value taken from neighbor[params[0]], and
 * consecutive points are compared as a closed ring. The pair with the largest angle difference is
 * remembered, and if that difference exceeds params[1], the two points swap their homeBuffer
 * values in outputBuffer.
 */
package Maps;

class AngleSwap implements Rule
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
        int big = 0;
        int ringLength = keepMask.length;
        // Starting prev at the last point makes the first comparison last-to-first, so the three
        // comparisons are (p2,p0), (p0,p1), (p1,p2).
        int prev = path[length - 1];
        int dist = 0;

        for (int i = 0; i < length; i++)
        {
            int cur = path[i];

            // Angle difference between consecutive points
            dist = Ops.angleDiff(GeoMath.pointAngle(refColor, prev, SeamCarver.width),
                                 GeoMath.pointAngle(refColor, cur, SeamCarver.width));

            angles[i] = dist;

            // Remember the pair with the largest angle difference
            if (dist > big)
            {
                big = dist;
                vec1 = prev;
                vec2 = cur;
            }
            prev = cur;
        }

        // Check if we meet the angle threshold
        if (big > (int)params[1])
        {
            // Both values are read from homeBuffer and written to outputBuffer, so no temporary is
            // needed as long as accums[1] and accums[2] are distinct grids.
            outputBuffer.setValueAt(vec2, homeBuffer.getValueAt(vec1));
            outputBuffer.setValueAt(vec1, homeBuffer.getValueAt(vec2));
        }
    }
}
