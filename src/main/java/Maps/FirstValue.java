/*
 * Ignores pos, hi and the kernel, returning the window's first value scan[lo].
 */
package Maps;

class FirstValue
  implements ScanFilter {
    public final int apply( int[] intValues, int lo, int pos, int hi, float[] floatKernel ) {
	return intValues[lo];
    }
}
