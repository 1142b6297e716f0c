/*
 * Pair op delegating both ints unchanged to GeoMath.circularDistance180.
 */
package Maps;

class CircularDistanceOp implements IntPairOp {

	public final int apply(final int a, final int b) {
		return GeoMath.circularDistance180(a, b);
	}

}
