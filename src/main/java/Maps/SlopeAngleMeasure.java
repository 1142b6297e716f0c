/*
 * Returns the direction angle from item1 to item3, negating the y difference so that y grows
 * upward; a zero angle is reported as 1.
 */
package Maps;

class SlopeAngleMeasure implements PointMeasure {

    @Override
   public final int measure( int[] coordsX, int[] coordsY, int item1, int item2,
       int item3, float[] parameters ) {

     int x = coordsX[item3] - coordsX[item1];
     int y = coordsY[item1] - coordsY[item3];

     // angle in degrees
     int a = Ops.r2d(Math.atan2(y, x) );

     if ( a == 0 ) {
       return 1;
     }

     return a;
   }

 }
