/*
 * Returns the smallest value in scan[lo..hi], or Integer.MAX_VALUE when lo exceeds hi.
 */
package Maps;

class MinimumScan implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
 	int lowest = Integer.MAX_VALUE;
	for ( int i = lo; i <= hi; i++ ) { lowest = Math.min( scan[i], lowest ); }
	return lowest;
    }
}
