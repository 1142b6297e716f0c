/*
 * Returns the value of the non-zero entry nearest pos in lo..hi, ignoring scan[pos] itself, or 0
 * when none exists.
 */
package Maps;

class NearestNonZeroDistance implements ScanFilter {

    public final int apply( int[] scan, int lo, int pos, int hi, float[] premade ) {
        // value of the nearest non-zero entry around pos (forward wins ties)
	int closestValue = 0;
 	// Starts beyond any reachable offset so the first hit on either side wins; a backward hit
 	// replaces a forward one only if strictly closer, e.g. pos=5 with hits at 7 and 3 keeps
 	// scan[7].
 	int closestDist = Math.max( hi-pos, pos-lo ) + 1;
	for ( int i = pos+1; i <= hi; i++ ) {
	    if ( scan[i] != 0 ) {
		closestValue = scan[i];
 		closestDist = i-pos; break;
 	    }
 	}
	for ( int i = pos-1; i >= lo; i-- ) {
	    if ( scan[i] != 0 ) {
		if ( pos-i < closestDist ) {
		    closestValue = scan[i];
 		    closestDist = pos-i;
 		}
	    }
	}
	return closestValue;
    }
}
