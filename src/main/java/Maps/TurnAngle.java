package Maps;

class TurnAngle
  implements PointMeasure {
    // report the turn as a compass displacement angle of point1-point2
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	// Only lo and hi count; the y difference is reversed.
	int dx = xScan[hi] - xScan[lo];
	return Ops.r2d( Math.atan2( yScan[lo]-yScan[hi], dx ));
    }
}
