/*
 * Returns a in place of x only when b is positive and a is below x.
 */
package Maps;

class MinGuarded3 implements TernaryIntOp
{
  @Override
public final int apply(final int a, final int b, final int x)
  {
    return b > 0 && a < x ? a : x;
  }
}
