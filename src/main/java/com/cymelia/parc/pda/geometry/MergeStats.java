package com.cymelia.parc.pda.geometry;

import java.util.Arrays;
import java.util.HashMap;

import app.codec.Quantizer;

/**
 * Merges the colors of an image into a small palette (the median cut of
 * Quantizer) and counts the pixels of each palette color.
 */
class MergeStats {

	/** The number of pixels of each palette color of the last merge. */
	static int[] counts;

	/**
	 * Reduces the pixels to at most maxColors colors, replacing each
	 * pixel's color by its palette color (alpha kept); returns the palette.
	 */
	static int[] merge(int[] pixels, int maxColors) {
		return merge(pixels, maxColors, false);
	}

	/**
	 * Merges the colors of the pixels into a palette of at most maxColors
	 * colors, which is returned; counts holds the pixels of each palette
	 * color. With labels true each pixel is replaced by the index of its
	 * palette color, else by the palette color itself (alpha kept).
	 */
	static int[] merge(int[] pixels, int maxColors, boolean labels) {
		int[] merged = new Quantizer(pixels, pixels.length, 1).quantize(maxColors);
		HashMap index = new HashMap();
		int[] palette = new int[Math.max(1, maxColors)];
		int[] n = new int[palette.length];
		for (int i = 0; i < pixels.length; i++) {
			Integer rgb = Integer.valueOf(merged[i] & 0xFFFFFF);
			Integer b = (Integer) index.get(rgb);
			if (b == null) {
				b = Integer.valueOf(index.size());
				index.put(rgb, b);
				palette[b.intValue()] = rgb.intValue();
			}
			n[b.intValue()]++;
			pixels[i] = labels ? b.intValue() : (pixels[i] & 0xFF000000) | rgb.intValue();
		}
		counts = Arrays.copyOf(n, index.size());
		return Arrays.copyOf(palette, index.size());
	}
}
