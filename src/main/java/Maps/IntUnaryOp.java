/*
 * Single-int operation implemented by unary ops such as NegateOp and SqrtOp.
 */
package Maps;

interface IntUnaryOp {

	int apply(int x);

}
