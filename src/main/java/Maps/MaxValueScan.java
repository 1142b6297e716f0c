/*
 * Returns scan[pos] if nothing in lo..hi exceeds it (ties allowed), otherwise 0.
 */
package Maps;

class MaxValueScan
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
	final int magnitude = scan[pos];
	for ( int i = lo; i <= hi; i++ ) {
	    if ( scan[i] > magnitude ) {
		return 0;
	    }
	}
	return magnitude;
    }
}
