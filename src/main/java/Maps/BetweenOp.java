/*
 * Returns 1 when GeoMath.isInCircularRange accepts the three values, else 0.
 */
package Maps;

class BetweenOp implements IntTernaryOp {

	public final int apply(final int value1, final int value2, final int value3) {
		return GeoMath.isInCircularRange(value1, value2, value3) ? 1 : 0;
	}

}
