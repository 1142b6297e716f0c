package Maps;

/**
 * Smallest value of the window lo..hi.
 */
class LineEnd
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] kernel ) {
	int min = scan[pos];
	for ( int i = lo; i <= hi; i++ ) {
	    if ( scan[i] < min ) { min = scan[i]; }
	}
	return min;
    }
}
