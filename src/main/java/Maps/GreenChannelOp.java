/*
 * Unary color op extracting the green component through the static colorModel.
 */
package Maps;

class GreenChannelOp extends ColorChannelOp {

	public final int apply(final int channel) {
		return ColorChannelOp.colorModel.getGreen(channel);
	}

}
