/*
 * Rounds value1 toward zero to a multiple of value2; zero value2 yields 0.
 */
package Maps;

class FloorToMultipleOp implements IntPairOp {

	public final int apply(final int value1, final int value2) {
		return value2 != 0 ? (value1 / value2) * value2 : 0;
	}
}
