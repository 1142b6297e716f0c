package Maps;

class SaturatingAddOp implements IntBinaryOp {

	public final int apply(final int one, final int two) {
		final int result = one +  two;
		return result < Integer.MAX_VALUE ? result : two;
	}

}
