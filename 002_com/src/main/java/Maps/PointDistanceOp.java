package Maps;

class PointDistanceOp implements IntTernaryOp {

	public final int apply(final int a, final int b, final int c) {
		return PixelMath.pointDistance(a, b, c);
	}
}
