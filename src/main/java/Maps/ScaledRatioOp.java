/*
 * Maps the index/size fraction onto scale via float math; zero size yields 0.
 */
package Maps;

class ScaledRatioOp implements IntTernaryOp {

	public final int apply(final int index, final int size, final int scale) {
		return size != 0 ? (int) (((float) index / size) * scale) : 0;
	}

}
