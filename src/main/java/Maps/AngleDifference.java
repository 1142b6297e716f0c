/*
 * Returns 180 minus Ops.angleDiff of the Ops.r2d atan2 directions from pos to lo and to hi, with y
 * differences reversed (pos minus end).
 */
package Maps;

class AngleDifference implements PointMeasure {
     // run angle detector around current position
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	int dx1 = xScan[lo] - xScan[pos];
	int dy1 = yScan[pos] - yScan[lo];

	int dx2 = xScan[hi] - xScan[pos];
	int dy2 = yScan[pos] - yScan[hi];

	int omega = 180 - Ops.angleDiff( Ops.r2d( Math.atan2( dy1, dx1 )),
				     Ops.r2d( Math.atan2( dy2, dx2 )));
	if ( omega == 0 ) { omega = 1; } // 0 is never reported

	return omega;
    }
}
