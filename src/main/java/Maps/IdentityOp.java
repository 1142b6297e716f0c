/*
 * Returns its argument unchanged; the parameter name implies nothing about it.
 */
package Maps;

class IdentityOp implements IntUnaryOp {

	public final int apply(final int blue) {
		return blue;
	}

}
