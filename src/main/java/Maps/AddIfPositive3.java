/*
 * Adds a to x when b is positive; otherwise returns x unchanged.
 */
package Maps;

class AddIfPositive3 implements TernaryIntOp
{
  @Override
public final int apply(final int a, final int b, final int x)
  {
    return b > 0 ? x + a : x;
  }
}
