package Maps;

class PointAngle
  implements PointMeasure {
    /**
     * Only the lo and hi points count; pos is ignored.
     */
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	// x is taken from hi to lo, y from lo to hi
	return Ops.r2d( Math.atan2( yScan[hi]-yScan[lo], xScan[lo]-xScan[hi] ) );
    }
}
