/*
 * Two-int operation implemented by most binary ops here, such as AddOp.
 */
package Maps;

interface IntPairOp {

	int apply(int x, int y);

}
