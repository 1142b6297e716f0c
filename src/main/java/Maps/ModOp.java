/*
 * Java remainder whose sign follows value1; e.g. -7 and 3 give -1.
 */
package Maps;

class ModOp implements IntPairOp {

	public final int apply(final int value1, final int value2) {
		return value1 % value2;
	}

}
