/*
 * Operation combining an int with a float into an int, as ScaleOp does.
 */
package Maps;

interface IntFloatOp {

	int apply(int a, float b);

}
