/*
 * Returns the nearest non-zero value after pos, up to hi; 0 if scan[pos] is zero or none exists.
 */
package Maps;

class ForwardNonZero
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
	if ( scan[pos] == 0 ) { return 0; }
	for ( int i = pos+1; i <= hi; i++ ) {
	    if ( scan[i] != 0 ) { return scan[i]; }
	}
	return 0;
    }
}
