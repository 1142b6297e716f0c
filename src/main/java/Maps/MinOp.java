/*
 * Pair op returning the smaller of its two arguments via Math.min.
 */
package Maps;

class MinOp implements IntPairOp {

	public final int apply(final int a, final int b) {
		return Math.min(a, b);
	}

}
