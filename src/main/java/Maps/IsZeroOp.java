/*
 * Returns 1 only when value is zero, otherwise 0.
 */
package Maps;

class IsZeroOp implements IntUnaryOp {

	public final int apply(final int value) {
		return value == 0 ? 1 : 0;
	}

}
