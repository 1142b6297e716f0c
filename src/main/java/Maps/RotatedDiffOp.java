/*
 * Equals a + b - hypot(a - b, c) before truncation; e.g. 5, 1, 3 give about 1.
 */
package Maps;

class RotatedDiffOp implements IntTernaryOp {

	public final int apply(final int i1, final int i2, final int i3) {
		final double value4 = i1;
		final double value5 = i2;
		final double value6 = i3;
		final double value7 = Math.atan2(value6, value4 - value5);
		return (int) (value4 + value5 + (value5 - value4) * Math.cos(value7) - (value6) * Math.sin(value7));
	}

}
