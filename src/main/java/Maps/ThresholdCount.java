/*
 * Returns 1 when nothing in lo..hi exceeds scan[pos] and fewer than four entries (pos included)
 * equal it, otherwise 0.
 */
package Maps;

class ThresholdCount
  implements ScanFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
	final int magnitude = scan[pos];
	int greater = 0;
	int equal = 0;
	for ( int i = lo; i <= hi; i++ ) {
	    if ( scan[i] > magnitude ) { greater++; }
	    if ( scan[i] == magnitude ) { equal++; }
	}
	return ( greater == 0 && equal < 4 ) ? 1 : 0;
    }
}
