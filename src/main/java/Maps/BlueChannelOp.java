/*
 * Unary color op extracting the blue component through the static colorModel.
 */
package Maps;

class BlueChannelOp extends ColorChannelOp {

	public final int apply(final int channel) {
		return ColorChannelOp.colorModel.getBlue(channel);
	}

}
