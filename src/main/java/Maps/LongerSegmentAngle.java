package Maps;

class LongerSegmentAngle
  implements PointMeasure {
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	// return the displacement angle of the longer segment -- lo<-pos or pos<-hi
	int dx1 = xScan[hi] - xScan[pos];
	int dy1 = yScan[pos] - yScan[hi];

	int dx2 = xScan[lo] - xScan[pos];
	int dy2 = yScan[pos] - yScan[lo];

	// Lengths are truncated before comparing, so equal truncated lengths pick the lo segment.
	return
	    (int)Math.sqrt(dx1*dx1 + dy1*dy1) > (int)Math.sqrt(dx2*dx2 + dy2*dy2) ?
	    Ops.r2d( Math.atan2( dy1, dx1 ) ) :
	    Ops.r2d( Math.atan2( dy2, dx2 ) );
    }
}
