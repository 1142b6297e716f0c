/*
 * Returns a 1-2-1 weighted average of scan[lo], scan[pos] and scan[hi], integer-divided by 4.
 */
package Maps;

class SmoothFilter
  implements PixelFilter {
    public final int apply( int[] scan, int lo, int pos, int hi,
			    float[] premade ) {
 	return ( scan[lo] + 2*scan[pos] + scan[hi] )/4;
    }
}
