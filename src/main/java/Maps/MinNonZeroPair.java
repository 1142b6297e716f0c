/*
 * Returns a when it is non-zero and smaller than b; otherwise returns b.
 */
package Maps;

class MinNonZeroPair implements BinaryIntOp
{
  @Override
public final int apply(final int a, final int b)
  {
    return a != 0 && a < b ? a : b;
  }
}
