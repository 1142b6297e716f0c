/*
 * Sums the red, green and blue components read through the static colorModel.
 */
package Maps;

class ChannelSumOp extends ColorChannelOp {

	public final int apply(final int channel) {
		return ColorChannelOp.colorModel.getRed(channel) + ColorChannelOp.colorModel.getGreen(channel) + ColorChannelOp.colorModel.getBlue(channel);
	}

}
