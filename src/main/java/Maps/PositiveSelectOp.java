/*
 * Keeps value1 where value2 is positive; otherwise yields 0.
 */
package Maps;

class PositiveSelectOp implements IntPairOp {

	public final int apply(final int value1, final int value2) {
		return value2 > 0 ? value1 : 0;
	}

}
