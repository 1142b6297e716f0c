/*
 * Adds in long and clamps sums at or above Integer.MAX_VALUE to it.
 */
package Maps;

class SaturatingAddOp implements IntBinaryOp {

	public final int apply(final int one, final int two) {
		final long result = (long) one +  two;
		return result < Integer.MAX_VALUE ? (int) result : Integer.MAX_VALUE;
	}

}
