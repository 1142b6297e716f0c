package Maps;

class MinNeighborTest
    implements PixelFilter {
    // test if pixel scan[pos] is the local minimum
    public final int apply( int[] scan, int lo, int pos, int hi,
			    float[] premade ) {
	final int magnitude = scan[pos];
	// Ties do not disqualify, so a flat window reports 1.
	for ( int i = lo; i <= hi; i++ ) {
	    if ( scan[i] < magnitude ) {
		return 0;
	    }
	}
	return 1;
    }
}
