/*
 * Returns a + b, which wraps around on int overflow.
 */
package Maps;

class SumPair implements BinaryIntOp
{
  @Override
public final int apply(final int a, final int b) { return b + a; }
}
