package Maps;

class MinimumFinder implements ScanFilter {

   @Override
   public final int apply( int[] scan, int startX, int startY, int endX, float[] residual ) {

     int valY = scan[startY];

     for ( int i = startX; i <= endX; i++ ) {
       int val = scan[i];

       if ( val > valY ) {
         return 0; // a larger value in the range rules out the pivot
       }

       // an equal value at a later position than the pivot
       // also rules out the pivot.
       if ( val == valY && i > startY ) {
         return 0;
       }
     }

     return valY;
   }

 }
