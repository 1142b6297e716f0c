/*
 * Returns the nearest non-zero value before pos, back to lo; 0 if scan[pos] is zero or none
 * exists.
 */
package Maps;

class BackwardNonZero
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
	if ( scan[pos] == 0 ) { return 0; }
	for ( int j = pos-1; j >= lo; j-- ) {
	    if ( scan[j] != 0 ) { return scan[j]; }
	}
	return 0;
    }
}
