package com.cymelia.parc.pda.geometry;

import java.util.HashMap;

/**
 * Merges the colors of an image into a small palette (median cut) and
 * counts the pixels of each palette color.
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
		HashMap histogram = new HashMap();
		for (int i = 0; i < pixels.length; i++) {
			Integer rgb = Integer.valueOf(pixels[i] & 0xFFFFFF);
			int[] n = (int[]) histogram.get(rgb);
			if (n == null) {
				histogram.put(rgb, new int[] { 1 });
			} else {
				n[0]++;
			}
		}
		int distinct = histogram.size();
		int[] colors = new int[distinct];
		int[] weights = new int[distinct];
		int k = 0;
		for (java.util.Iterator it = histogram.entrySet().iterator(); it.hasNext(); k++) {
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			colors[k] = ((Integer) e.getKey()).intValue();
			weights[k] = ((int[]) e.getValue())[0];
		}
		// boxes are ranges [start, end) of the colors array
		int[] starts = new int[Math.max(1, maxColors)];
		int[] ends = new int[starts.length];
		int boxes = (distinct == 0) ? 0 : 1;
		ends[0] = distinct;
		while (boxes < starts.length) {
			int best = -1, bestRange = 0, bestChannel = 0;
			for (int b = 0; b < boxes; b++) {
				if (ends[b] - starts[b] < 2) continue;
				for (int ch = 0; ch < 3; ch++) {
					int lo = 255, hi = 0;
					for (int i = starts[b]; i < ends[b]; i++) {
						int v = channel(colors[i], ch);
						lo = Math.min(lo, v);
						hi = Math.max(hi, v);
					}
					if (hi - lo > bestRange) {
						bestRange = hi - lo;
						best = b;
						bestChannel = ch;
					}
				}
			}
			if (best < 0) break;
			int cut = split(colors, weights, starts[best], ends[best], bestChannel);
			starts[boxes] = cut;
			ends[boxes] = ends[best];
			ends[best] = cut;
			boxes++;
		}
		int[] palette = new int[boxes];
		counts = new int[boxes];
		HashMap index = new HashMap();
		for (int b = 0; b < boxes; b++) {
			long r = 0, g = 0, bl = 0, n = 0;
			for (int i = starts[b]; i < ends[b]; i++) {
				r += (long) channel(colors[i], 0) * weights[i];
				g += (long) channel(colors[i], 1) * weights[i];
				bl += (long) channel(colors[i], 2) * weights[i];
				n += weights[i];
				index.put(Integer.valueOf(colors[i]), Integer.valueOf(b));
			}
			counts[b] = (int) n;
			palette[b] = (int) (((r / n) << 16) | ((g / n) << 8) | (bl / n));
		}
		for (int i = 0; i < pixels.length; i++) {
			int b = ((Integer) index.get(Integer.valueOf(pixels[i] & 0xFFFFFF))).intValue();
			pixels[i] = labels ? b : (pixels[i] & 0xFF000000) | palette[b];
		}
		return palette;
	}

	private static int channel(int rgb, int ch) {
		return (rgb >> (16 - 8 * ch)) & 0xFF;
	}

	/**
	 * Sorts the colors of a box by a channel and returns the index where
	 * the pixel weights are split in half.
	 */
	private static int split(int[] colors, int[] weights, int start, int end, int ch) {
		for (int i = start + 1; i < end; i++) {
			int c = colors[i], w = weights[i], j = i - 1;
			while (j >= start && channel(colors[j], ch) > channel(c, ch)) {
				colors[j + 1] = colors[j];
				weights[j + 1] = weights[j];
				j--;
			}
			colors[j + 1] = c;
			weights[j + 1] = w;
		}
		long total = 0;
		for (int i = start; i < end; i++) total += weights[i];
		long half = 0;
		for (int i = start; i < end - 1; i++) {
			half += weights[i];
			if (2 * half >= total) return i + 1;
		}
		return end - 1;
	}
}
