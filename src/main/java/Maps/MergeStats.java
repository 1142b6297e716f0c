package Maps;

/**
 * Span of the window: the distance between the points lo and hi.
 */
class MergeStats
  implements PointMeasure {
    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
	return Ops.distP2Q( xScan[lo], yScan[lo], xScan[hi], yScan[hi] );
    }
}
