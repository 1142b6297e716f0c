/*
 * Unary color op extracting the red component through the static colorModel.
 */
package Maps;

class RedChannelOp extends ColorChannelOp {

	public final int apply(final int channel) {
		return ColorChannelOp.colorModel.getRed(channel);
	}

}
