/*
 * Square root truncated to int; e.g. 10 gives 3, negatives give 0.
 */
package Maps;

class SqrtOp implements IntUnaryOp {

	public final int apply(final int value) {
		return (int) Math.sqrt(value);
	}

}
