package Maps;

class WeightedSum implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, Accumulator[] accums, int[] bitmap, float[] params)
    {

        if (ArrayPrinter.ImageUtil.maxOf(keepMask) == 0)
        {
            return;
        }

        Accumulator highBuffer = accums[1];
        Accumulator lowBuffer = accums[2];

        int highVal = highBuffer.getValueAt(pos);
        int lowVal = lowBuffer.getValueAt(pos);

        int length = keepMask.length;
        float best = 0;

        for (int i = 0; i < length; i++)
        {
            int lowValIdx = lowBuffer.getValueAt(keepValues[i]);

            int diff = Ops.angleDiff180(lowVal, lowValIdx);

            float m;
            if (diff < 45)
            {
                m = RuleSupport.lookupWeight(diff, Ops.odd(i));
            }
            else
            {
                m = 0.0F;
            }

            // keep the strongest weighted neighbour
            best = Math.max(m * keepMask[i], best);
        }

        int update = highBuffer.getValueAt(pos);

        boolean positive = update > 0;

        float range = positive
                      ? RuleSupport.radialKernel.positiveScale
                      : RuleSupport.radialKernel.negativeScale;
        float bias = positive
                     ? RuleSupport.radialKernel.positiveBias
                     : RuleSupport.radialKernel.negativeBias;

        bitmap[pos] = (int) (range * highVal + bias * best);
    }
}
