/*
 * Returns the sum of squared differences of the first nine entries from their integer mean.
 */
package Maps;

class VarianceSum implements ArrayScore
{
    public final int arrayScore(int[] array)
    {
        // sumOf runs over the whole array but the divisor is fixed at 9, and integer division
        // truncates; for 1..9 the mean is 5 and the result is 60.
        int average = app.codec.ImageUtils.sumOf(array) / 9;
        int result = 0;

        for (int i = 8; i >= 0; i--)
        {
            int diff = array[i] - average;
            result += diff * diff;
        }

        return result;
    }
}
