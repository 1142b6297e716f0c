/*
 * Contract for a filter over scan[lo..hi] centred on pos, returning one int.
 */
package Maps;

interface PixelFilter {
    int apply( int[] scan, int lo, int pos, int hi, float[] kernel );
}
