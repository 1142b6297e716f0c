/*
 * For a cell with a non-zero maxOf(keepMask), sums keepMask weights over neighbors whose accums[2]
 * angle lies within 45 of the cell's, each scaled by lookupWeight. It then combines that sum with
 * the cell's accums[1] value, using a scale and a bias chosen by that value's sign.
 */
package Maps;

class WeightedSum implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        if (app.codec.ImageUtils.maxOf(keepMask) == 0)
        {
            return;
        }

        DataGrid highBuffer = accums[1];
        DataGrid lowBuffer = accums[2];

        int highVal = highBuffer.getValueAt(pos);
        int lowVal = lowBuffer.getValueAt(pos);

        int length = keepMask.length;
        float sum = 0;

        // keepValues must be at least as long as keepMask.
        for (int i = 0; i < length; i++)
        {
            int lowValIdx = lowBuffer.getValueAt(keepValues[i]);

            int diff = Ops.angleDiff180(lowVal, lowValIdx);

            float m;
            // Neighbors 45 or more apart contribute nothing.
            if (diff < 45)
            {
                // Passes whether i is odd, so the weight can differ between odd and even ring
                // positions.
                m = SeamCarver.lookupWeight(diff, Ops.odd(i));
            }
            else
            {
                m = 0.0F;
            }

            // add up the weighted neighbours
            sum += m * keepMask[i];
        }

        int update = highBuffer.getValueAt(pos);

        // Zero does not count as positive, so it takes the negative scale and bias.
        boolean positive = update > 0;

        float range = positive
                      ? SeamCarver.radialKernel.positiveScale
                      : SeamCarver.radialKernel.negativeScale;
        float bias = positive
                     ? SeamCarver.radialKernel.positiveBias
                     : SeamCarver.radialKernel.negativeBias;

        // For example, a scale of 1, a bias of 1, highVal 10 and a sum of 2.5 give 12.5, which the
        // int cast truncates toward zero to 12.
        bitmap[pos] = (int) (range * highVal + bias * sum);
    }
}
