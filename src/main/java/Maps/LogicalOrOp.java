/*
 * Returns 1 when either value equals exactly 1, otherwise 0.
 */
package Maps;

class LogicalOrOp implements IntPairOp {

	public final int apply(final int value1, final int value2) {
		return value1 == 1 || value2 == 1 ? 1 : 0;
	}

}
