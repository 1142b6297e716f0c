/*
 * Returns the larger of a and b, taking b on ties.
 */
package Maps;

class MaxPair implements BinaryIntOp
{
  @Override
public final int apply(final int a, final int b) { return a > b ? a : b; }
}
