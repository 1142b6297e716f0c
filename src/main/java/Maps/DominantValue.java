/*
 * Checks colors at indexes 0, 2, 4 and 6, takes the largest value that differs from center[4], and
 * returns the angles entry at that index, or 0 if none qualifies.
 */
package Maps;

class DominantValue implements ArrayLookup
{
    public final int arrayLookup(int[] center, int[] original, int[] colors, int[] angles)
    {
        int centerValue = center[4];
        int bestCount = 0;
        int result = 0;

        for (int i = 0; i < 8; i += 2)
        {
            int color = colors[i];

            // bestCount starts at 0, so values of 0 or below never win, and equal values keep the
            // earlier index.
            if (color == centerValue || color <= bestCount) continue;
            bestCount = color;
            result = angles[i];
        }

        return result;
    }
}
