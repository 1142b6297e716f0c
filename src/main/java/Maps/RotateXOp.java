/*
 * Computes v1*cosine - v2*sine truncated to int; unset fields default to 0.
 */
package Maps;

class RotateXOp implements IntPairOp {

	double cosine;
	double sine;

	public final int apply(final int v1, final int v2) {
		return (int) (v1 * cosine - v2 * sine);
	}
}
