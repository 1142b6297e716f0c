/*
 * Returns index 4 of keepMask, the center entry, and ignores the other three arrays.
 */
package Maps;

class CenterCopy implements ArrayLookup
{
    public final int arrayLookup(int[] preserve, int[] keepMask, int[] keepValues, int[] keepChannels)
    {
        return keepMask[4];
    }
}
