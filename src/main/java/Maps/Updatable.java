package Maps;

/**
 * The value at the far end of the window (hi); KernelFilters.dilate reads
 * with it the point a given number of steps ahead along the chain.
 */
class Updatable
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] kernel ) {
	// lo, pos and kernel are ignored.
	return scan[hi];
    }
}
