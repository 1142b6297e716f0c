/*
 * Flags with 1 a color whose blue component is zero, else 0.
 */
package Maps;

class BlueIsZeroOp extends ColorChannelOp {

	public final int apply(final int channel) {
		return ColorChannelOp.colorModel.getBlue(channel) == 0 ? 1 : 0;
	}

}
