/*
 * Declares a callback that combines two ints into one int result.
 */
package Maps;

interface BinaryIntOp
{
  public abstract int apply(int first, int second);
}
