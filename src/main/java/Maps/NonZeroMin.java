/*
 * Takes the minimum of a and b, returning a unchanged when b is zero.
 */
package Maps;

class NonZeroMin implements IntBinaryOp {

	public final int apply(int a, int b) {
		return b == 0 ? a : Math.min(a, b);
	}

}
