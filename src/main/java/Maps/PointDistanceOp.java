/*
 * Ternary op forwarding its three ints unchanged to GeoMath.pointDistance.
 */
package Maps;

class PointDistanceOp implements IntTernaryOp {

	public final int apply(final int a, final int b, final int c) {
		return GeoMath.pointDistance(a, b, c);
	}
}
