package com.cymelia.parc.pda.render;

import java.awt.image.RGBImageFilter;

class WhiteningFilter extends RGBImageFilter {
    public WhiteningFilter() {
        canFilterIndexColorModel = true;
    }

    /**
     * Maps every pixel with any colour bits set to white with zero alpha;
     * other pixels are returned unchanged.
     */
    public int filterRGB(int x, int y, int rgb) {
      if ((rgb & 0x00FFFFFF) != 0) return 0x00FFFFFF;
      return rgb;
    }
}
