/*
 * Sine of a/periodX, amplitude b/periodY times half the smaller side, offset by height/2.
 */
package Maps;

class SineWaveOp implements IntPairOp {

	int periodX;
	int periodY;
	int width;
	int height;

	public final int apply(final int a, final int b) {
		final double value12 =  (double) a / periodX;
		final double value13 = (double) b / periodY;
		return (int) (Math.sin(6.283185307179586 * value12) * (value13) * Math.min(width, height) / 2) + height / 2;
	}

}
