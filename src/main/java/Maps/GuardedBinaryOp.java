/*
 * Divides via GeoMath.ceilDiv when value2 is nonzero; a zero divisor yields 0.
 */
package Maps;

class GuardedBinaryOp implements IntPairOp {

	public final int apply(final int value1, final int value2) {
		return value2 != 0 ? GeoMath.ceilDiv(value1, value2) : 0;
	}

}
