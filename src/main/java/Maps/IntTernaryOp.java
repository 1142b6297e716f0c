/*
 * Three-int operation, used by selectors, range tests and angle computations here.
 */
package Maps;

interface IntTernaryOp {

	int apply(int x1, int x2, int x3);

}
