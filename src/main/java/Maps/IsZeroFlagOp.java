/*
 * Returns 1 for zero and 0 otherwise, the same result as IsZeroOp.
 */
package Maps;

class IsZeroFlagOp implements IntUnaryOp{

	public final int apply(int value) {
		int flag = value == 0 ? 1 : 0;
		return flag;
	}

}
