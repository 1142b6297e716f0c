package Maps;

interface Rule
{
    public abstract void apply(int i, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                               int[] border, Accumulator[] buffers, int[] result, float[] param);
}
