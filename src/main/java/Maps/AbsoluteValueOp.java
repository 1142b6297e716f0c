/*
 * Unary op returning Math.abs of its input; Integer.MIN_VALUE stays negative.
 */
package Maps;

class AbsoluteValueOp implements IntUnaryOp {

	public final int apply(final int value) {
		return Math.abs(value);
	}

}
