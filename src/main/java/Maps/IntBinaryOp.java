/*
 * Two-int operation; MinNonZeroOp and SaturatingAddOp implement this rather than IntPairOp.
 */
package Maps;

interface IntBinaryOp {

	int apply(int one, int two);

}
