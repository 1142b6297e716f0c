/*
 * Returns the scan value at endX; the other arguments are unused.
 */
package Maps;

class LastPixelPicker implements ScanFilter {

   @Override
  public final int apply( int[] scan, int startX, int startY, int endX, float[] residual ) {
     return scan[endX];
   }

}
