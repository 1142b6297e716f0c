/*
 * Returns the larger value, except that a zero valueB returns valueA unchanged, even when valueA
 * is negative.
 */
package Maps;

class MaxIgnoreZero implements IntBinaryOp
{
    public final int apply(int valueA, int valueB)
    {
        return (valueB == 0) ? valueA : Math.max(valueA, valueB);
    }
}
