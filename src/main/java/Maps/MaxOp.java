/*
 * Pair op returning the larger of its two arguments via Math.max.
 */
package Maps;

class MaxOp implements IntPairOp {

	public final int apply(final int a, final int b) {
		return Math.max(a, b);
	}

}
