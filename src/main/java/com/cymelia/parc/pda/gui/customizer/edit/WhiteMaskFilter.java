/*
 * Turns every pixel with any nonzero RGB bits into transparent white and leaves pure black
 * unchanged.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.image.RGBImageFilter;

class WhiteMaskFilter extends RGBImageFilter {
	public WhiteMaskFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		if ((rgb & 0x00FFFFFF) != 0) {
			return 0x00FFFFFF;
		}
		return rgb;
	}
}
