/*
 * Multiplies HSB saturation by brightness, each a 0 to 1 fraction, and scales to 0-255 by
 * truncation.
 */
package Maps;

import java.awt.Color;

class SaturationValueOp extends ColorChannelOp {

	float[] hsb = new float[3];

// results are never negative
	public final int apply(final int channel) {
		Color.RGBtoHSB(ColorChannelOp.colorModel.getRed(channel), ColorChannelOp.colorModel.getGreen(channel), ColorChannelOp.colorModel.getBlue(channel), hsb);
		return (int) (hsb[1] * hsb[2] * 255);
	}

}
