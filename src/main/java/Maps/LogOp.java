/*
 * Truncated natural log; 10 gives 2, zero gives Integer.MIN_VALUE, negatives 0.
 */
package Maps;

class LogOp implements IntUnaryOp {

	public final int apply(final int value) {
		return (int) Math.log(value);
	}

}
