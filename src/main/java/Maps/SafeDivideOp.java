/*
 * Truncating integer division toward zero; a zero divisor yields 0 instead.
 */
package Maps;

class SafeDivideOp implements IntPairOp {

	public final int apply(final int dividend, final int divisor) {
		return divisor != 0 ? dividend / divisor : 0;
	}

}
