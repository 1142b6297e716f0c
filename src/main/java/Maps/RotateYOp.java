/*
 * Computes a*cosine + b*sine truncated to int; unset fields default to 0.
 */
package Maps;

class RotateYOp implements IntPairOp {

	double sine;
	double cosine;

	public final int apply(final int a, final int b) {
		return (int) (a * cosine + b * sine);
	}
}
