/*
 * Scales the HSB hue fraction from Color.RGBtoHSB by 255 and truncates; hsb is overwritten on
 * every call.
 */
package Maps;

import java.awt.Color;

class HueOp extends ColorChannelOp {

	float[] hsb = new float[3];

	public final int apply(final int channel) {
		Color.RGBtoHSB(ColorChannelOp.colorModel.getRed(channel), ColorChannelOp.colorModel.getGreen(channel), ColorChannelOp.colorModel.getBlue(channel), hsb);
		return  (int) (hsb[0] * 255);
	}

}
