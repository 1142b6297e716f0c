/*
 * Integer mean of scan[lo..hi]; a sum of 7 over two entries gives 3.
 */
package Maps;

/**
 * Mean of the window lo..hi.
 */
class RiverOrdering
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] kernel ) {
	int sum = 0;
	for ( int i = lo; i <= hi; i++ ) {
	    sum += scan[i];
	}
	return sum / ( hi - lo + 1 );
    }
}
