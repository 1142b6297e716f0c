/*
 * Contract for deriving a single int result from four int arrays.
 */
package Maps;

interface ArrayLookup
{
  int arrayLookup(final int[] src, final int[] barray, final int[] narray, final int[] array);
}
