/*
 * Returns 1 when v1 is strictly below v2, otherwise 0.
 */
package Maps;

class LessThanOp implements IntPairOp {

	public final int apply(final int v1, final int v2) {
		return v1 < v2 ? 1 : 0;
	}

}
