/*
 * Returns 1 for low <= value1 < high, half-open; empty when low >= high.
 */
package Maps;

class InRangeOp implements IntTernaryOp {

	public final int apply(final int value1, final int low, final int high) {
		final boolean isInRange = value1 >= low && value1 < high;
		return isInRange ? 1 : 0;
	}

}
