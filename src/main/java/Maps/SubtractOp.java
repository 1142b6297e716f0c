/*
 * Returns minuend minus subtrahend, wrapping on int overflow like AddOp.
 */
package Maps;

class SubtractOp implements IntPairOp {

	public final int apply(final int minuend, final int subtrahend) {
		return minuend - subtrahend;
	}

}
