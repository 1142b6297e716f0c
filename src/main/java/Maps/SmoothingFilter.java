/*
 * Returns the 1-2-1 weighted average of the values at startX, startY and endX, truncated by
 * integer division.
 */
package Maps;

class SmoothingFilter implements ScanFilter {

   @Override
  public final int apply( int[] scan, int startX, int startY, int endX, float[] residual ) {
     int a = scan[startX];
     int b = scan[startY];
     int c = scan[endX];

     return ( a + 2 * b + c ) / 4;
   }

 }
