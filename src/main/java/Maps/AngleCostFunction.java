package Maps;

/** calculates the turn-angle of a path described by three points.
 * A zero angle is reported as 1. */

class AngleCostFunction implements PointMeasure {
    
    public final int measure(int[] px, int[] py, int n1, int n2, int n3, float[] costs){
        
        int x1 = px[n1]-px[n2];
        int y1 = py[n2]-py[n1];

        int x3 = px[n3]-px[n2];
        int y3 = py[n2]-py[n3];

        int res = Ops.angleDiff(Ops.r2d(Math.atan2(y1,x1)),
        Ops.r2d(Math.atan2(y3,x3)));

        if (res == 0) return 1;  // stop 'retrace' turn-cost of 0
        return res;
    }
}
