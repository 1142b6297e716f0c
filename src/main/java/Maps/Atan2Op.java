/*
 * Pair op passing Math.atan2(a, b) to GeoMath.degreesBin, with a as y.
 */
package Maps;

class Atan2Op implements IntPairOp {

	public final int apply(final int a, final int b) {
		return GeoMath.degreesBin(Math.atan2(a, b));
	}

}
