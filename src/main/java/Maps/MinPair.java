/*
 * Returns the smaller of a and b.
 */
package Maps;

class MinPair implements BinaryIntOp
{
  @Override
public final int apply(final int a, final int b) { return a < b ? a : b; }
}
