/*
 * Minimum of a and b, but returns a when either is zero; (5, 0) gives 5.
 */
package Maps;

class MinNonZeroOp implements IntBinaryOp {

	public final int apply(final int a, final int b) {
		return b != 0 && a != 0 ? Math.min(a, b) : a;
	}

}
