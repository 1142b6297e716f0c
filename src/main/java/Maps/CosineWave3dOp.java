/*
 * Cosine of a/period, amplitude (b/period)(c/period) times half the smaller side, offset by
 * width/2.
 */
package Maps;

class CosineWave3dOp implements IntTernaryOp {

	int period;
	int width;
	int height;

	public final int apply(final int a, final int b, final int c) {
		final double value18 = (double) a / period;
		final double value19 = (double)  b / period * ((double) c / period);
		return (int) (Math.cos(6.283185307179586 * value18) * (value19) * Math.min(width, height) / 2) + width / 2;
	}

}
