package Maps;

class AngleSwapPair implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        int path[] = SeamCarver.findEdgeStarts(pos, order, neighbor, keepMask, keepValues, border, accums, bitmap, params);
        if (path == null || path.length < 3)
        {
            return;
        }

        DataGrid homeBuffer = accums[1];
        DataGrid outputBuffer = accums[2];
        // Reference value the path angles are measured from
        int refColor = homeBuffer.getValueAt(neighbor[(int)params[0]]);

        // Compare each point with the one two steps further along the path
        int a = 0;
        int b = 0;
        int aAngle = 0;
        int bAngle = 0;
        int dist = 0;
        int angleThreshold = (int) params[1];
        int loop = path.length;

        for (int j = 0; j < loop; j++)
        {
            int step = (j + 2) % loop;
            // Calculate angles for both vectors
            a = path[j];
            aAngle = GeoMath.pointAngle(refColor, a, SeamCarver.width);
            b = path[step];
            bAngle = GeoMath.pointAngle(refColor, b, SeamCarver.width);

            // Calculate angle difference between vectors
            dist = Ops.angleDiff(aAngle,
                                 bAngle);

            // Check if we meet the angle threshold
            if (dist > angleThreshold)
            {
                outputBuffer.setValueAt(b, homeBuffer.getValueAt(a));
                outputBuffer.setValueAt(a, homeBuffer.getValueAt(b));
            }

        }
    }
}
