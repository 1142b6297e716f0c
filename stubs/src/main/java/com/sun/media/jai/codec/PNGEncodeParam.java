// Stand-in for the JAI codecs (com.sun.media.jai.codec.PNGEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Asks for a PNG file. */
public abstract class PNGEncodeParam implements ImageEncodeParam {

	/** Asks for a colour PNG file, in which one colour may be transparent. */
	public static class RGB extends PNGEncodeParam {

		private int[] transparentRGB;

		/** @param rgb the red, green and blue (0 to 255) of the colour written as transparent */
		public void setTransparentRGB(int[] rgb) {
			transparentRGB = rgb == null ? null : rgb.clone();
		}

		/** @return the transparent colour as 0xRRGGBB, or -1 for none */
		int transparentColor() {
			if (transparentRGB == null || transparentRGB.length < 3) {
				return -1;
			}
			return (transparentRGB[0] & 0xff) << 16 | (transparentRGB[1] & 0xff) << 8 | (transparentRGB[2] & 0xff);
		}
	}
}
