/*
 * Measures the angle at point item2 between its rays to item1 and item3, negating y differences so
 * that y grows upward.
 */
package Maps;

class AngleMeasure implements PointMeasure {

    @Override
   public final int measure( int[] coordsX, int[] coordsY, int item1, int item2,
       int item3, float[] parameters ) {
     int x1 = coordsX[item1] - coordsX[item2];
     int y1 = coordsY[item2] - coordsY[item1];

     int x2 = coordsX[item3] - coordsX[item2];
     int y2 = coordsY[item2] - coordsY[item3];

     // angle in degrees
     int a1 = Ops.r2d(Math.atan2(y1, x1));
     int a2 = Ops.r2d(Math.atan2(y2, x2));

     // The difference is wrapped by adding 360 when a1 is not larger, so equal angles give 360,
     // not 0.
     return a1 > a2 ? a1 - a2 : a1 + 360 - a2;
   }

 }
