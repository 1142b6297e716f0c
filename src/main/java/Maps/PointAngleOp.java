/*
 * Ternary op forwarding its three ints unchanged to GeoMath.pointAngle.
 */
package Maps;

class PointAngleOp implements IntTernaryOp {

	public final int apply(final int a, final int b, final int c) {
		return GeoMath.pointAngle(a, b, c);
	}
}
