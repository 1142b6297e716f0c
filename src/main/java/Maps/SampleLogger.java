/*
 * Always writes order[params[2]] into bitmap[pos]. When randomChance(10000) is true, it also logs
 * stats for order and keepMask and then for neighbor and keepValues over the range params[0] to
 * params[1], with a line carrying the position in between.
 */
package Maps;

class SampleLogger implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {
        int start = (int)params[0];
        int end = (int) params[1];
        if (app.codec.ImageUtils.randomChance(10000))
        {
                SeamCarver.logStats(order, keepMask, start, end);
                DebugLog.log(new StringBuffer(xorDecode("")).append(pos).append(xorDecode("")).toString());
                SeamCarver.logStats(neighbor, keepValues, start, end);
        }
        // This write happens whether or not the logging branch ran.
        bitmap[pos] = order[(int)params[2]];
    }

    /**
     * XORs each character with a key chosen by its index modulo 5; applying it twice returns the
     * input.
     */
    private static String xorDecode(String input)
    {
        char[] ch = input.toCharArray();

        for (int i = 0; i < ch.length; i++)
        {
            int key = 0;
            switch (i % 5)
            {
            case 0: // '\0'
                key = 48;
                break;
            case 1: // '\001'
                key = 44;
                break;
            case 2: // '\002'
                key = 6;
                break;
            case 3: // '\003'
                key = 108;
                break;
            default:
                key = 40;
                break;

            }
            ch[i] ^= key;
        }
        return new String(ch);
    }
}
