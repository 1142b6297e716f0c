/*
 * Scales HSB saturation from Color.RGBtoHSB, a 0 to 1 fraction, to 0-255; black gives 0.
 */
package Maps;

import java.awt.Color;

class SaturationOp2 extends ColorChannelOp {

	float[] hsb = new float[3];

// results are never negative
	public final int apply(final int channel) {
		Color.RGBtoHSB(ColorChannelOp.colorModel.getRed(channel), ColorChannelOp.colorModel.getGreen(channel), ColorChannelOp.colorModel.getBlue(channel), hsb);
		return (int) (hsb[1] * 255);
	}

}
