package Maps;

/**
 * Rotation of the path at pos: the compass angle from the direction lo->pos
 * to the direction pos->hi, counterclockwise in 0..359; like the turn angles,
 * a zero rotation is reported as 1.
 */
class Measurable
  implements PointMeasure {
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	// y differences are reversed, as for the other angles
	int in = Ops.r2d( Math.atan2( yScan[lo]-yScan[pos], xScan[pos]-xScan[lo] ) );
	int out = Ops.r2d( Math.atan2( yScan[pos]-yScan[hi], xScan[hi]-xScan[pos] ) );
	int rotation = ( out - in + 360 ) % 360;
	if ( rotation == 0 ) { rotation = 1; }
	return rotation;
    }
}
