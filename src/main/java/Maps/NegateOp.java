/*
 * Returns the negation; Integer.MIN_VALUE negates to itself under int wraparound.
 */
package Maps;

class NegateOp implements IntUnaryOp {

	public final int apply(final int value) {
		return -value;
	}

}
