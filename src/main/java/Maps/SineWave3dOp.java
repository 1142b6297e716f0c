/*
 * Sine of a/period, amplitude (b/period)(c/period) times half the smaller side, offset by
 * height/2.
 */
package Maps;

class SineWave3dOp implements IntTernaryOp {

	int period;
	int width;
	int height;

	public final int apply(final int a, final int b, final int c) {
		final double value16 = (double) a / period;
		final double value17 = (double)  b / period * ((double) c / period);
		return (int) (Math.sin(6.283185307179586 * value16) * (value17) * Math.min(width, height) / 2) + height / 2;
	}

}
