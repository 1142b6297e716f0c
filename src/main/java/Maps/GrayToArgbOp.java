/*
 * Copies value into red, green and blue under full alpha; assumes 0-255.
 */
package Maps;

class GrayToArgbOp implements IntUnaryOp {

	// ARGB format
	public final int apply(int value) {
		return 255 << 24 | value << 16 | value << 8 | value;
	}

}
