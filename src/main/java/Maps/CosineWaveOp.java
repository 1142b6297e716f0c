/*
 * Cosine of a/periodX, amplitude b/periodY times half the smaller side, offset by width/2.
 */
package Maps;

class CosineWaveOp implements IntPairOp {

	int periodX;
	int periodY;
	int width;
	int height;

	public final int apply(final int a, final int b) {
		final double value14 =  (double) a / periodX;
		final double value15 = (double) b / periodY;
		return (int) (Math.cos(6.283185307179586 * value14) * (value15) * Math.min(width, height) / 2) + width / 2;
	}

}
