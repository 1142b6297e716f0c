/*
 * Returns the truncated Euclidean distance from item1 to item3; item2 and parameters are unused.
 */
package Maps;

class DistanceMeasure implements PointMeasure {

    @Override
    public final int measure( int[] coordsX, int[] coordsY, int item1,
       int item2, int item3, float[] parameters ) {
     int x1 = coordsX[item1] - coordsX[item3];
     int y1 = coordsY[item1] - coordsY[item3];

     int dist = (int) Math.sqrt( x1 * x1 + y1 * y1 );

     return dist;
   }

 }
