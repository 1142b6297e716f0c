/*
 * Picks value2 when value1 is positive, else value3, including for zero.
 */
package Maps;

class SelectOp implements IntTernaryOp {

	public final int apply(final int value1, final int value2, final int value3) {
		return value1 > 0 ? value2 : value3;
	}

}
