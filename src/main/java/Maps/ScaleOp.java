/*
 * Multiplies a by b in float arithmetic, truncating toward zero.
 */
package Maps;

class ScaleOp implements IntFloatOp {

	public final int apply(final int a, final float b) {
		return (int) (a * (b));
	}

}
