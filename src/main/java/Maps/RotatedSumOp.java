/*
 * Equals a + b + hypot(a - b, c) before truncation; e.g. 5, 1, 3 give about 11.
 */
package Maps;

class RotatedSumOp implements IntTernaryOp {

	public final int apply(final int a, final int b, final int c) {
		final double value4 = a;
		final double value5 = b;
		final double value6 = c;
		final double value7 = Math.atan2(value6, value4 - value5);
		return (int) (value4 + value5 + (value4 - value5) * Math.cos(value7) + (value6) * Math.sin(value7));
	}

}
