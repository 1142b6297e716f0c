/*
 * Pair op delegating both ints unchanged to GeoMath.circularMidpoint.
 */
package Maps;

class CircularMidpointOp implements IntPairOp {

	public final int apply(final int a, final int b) {
		return GeoMath.circularMidpoint(a, b);
	}

}
