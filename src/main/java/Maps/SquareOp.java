/*
 * Squares value in int arithmetic; magnitudes above 46340 overflow and wrap.
 */
package Maps;

class SquareOp implements IntUnaryOp {

	public final int apply(final int value) {
		return value * value;
	}

}
