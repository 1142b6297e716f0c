/*
 * Declares a callback that combines three ints into one int result.
 */
package Maps;

interface TernaryIntOp
{
  
  public abstract int apply(int first, int second, int third);
}
