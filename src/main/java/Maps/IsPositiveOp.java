/*
 * Returns 1 for values above zero; zero itself yields 0.
 */
package Maps;

class IsPositiveOp implements IntUnaryOp {

	public final int apply(final int value) {
		return value > 0 ? 1 : 0;
	}

}
