/*
 * Returns 1 when the two ints differ, otherwise 0.
 */
package Maps;

class NotEqualsOp implements IntPairOp {

	public final int apply(final int codomain, final int command) {
		return codomain != command ? 1 : 0;
	}

}
