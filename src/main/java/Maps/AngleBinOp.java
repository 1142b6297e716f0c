package Maps;

// halved angle bin of the vector (a - b, c); a zero bin becomes 1 unless a is zero
class AngleBinOp implements IntTernaryOp {

	public final int apply(final int a, final int b, final int c) {
		final double angleRadians = Math.atan2(c, (double) a - b);
		final int angle = GeoMath.degreesBin(angleRadians);
		final int bin = angle / 2;
		return a != 0 && bin == 0 ? 1 : bin;
	}

}
