package app.codec;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Median cut colour quantizer: reduces the ARGB pixels of an image to at
 * most a given number of colours.
 */
public class Quantizer {

	final int[] pixels;

	public Quantizer(int[] pixels, int width, int height) {
		this.pixels = pixels;
	}

	/**
	 * Returns the pixels with each colour replaced by the mean colour of its
	 * box; the boxes split the colour cube at the median of their widest
	 * channel until there are colorCount of them.
	 */
	public int[] quantize(int colorCount) {
		Hashtable counts = new Hashtable();
		for (int i = 0; i < pixels.length; i++) {
			Integer rgb = Integer.valueOf(pixels[i] & 0xFFFFFF);
			Integer n = (Integer) counts.get(rgb);
			counts.put(rgb, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}
		int[] colors = new int[counts.size()];
		int[] weights = new int[colors.length];
		int k = 0;
		for (java.util.Enumeration e = counts.keys(); e.hasMoreElements(); k++) {
			Integer rgb = (Integer) e.nextElement();
			colors[k] = rgb.intValue();
			weights[k] = ((Integer) counts.get(rgb)).intValue();
		}

		Vector boxes = new Vector();
		boxes.addElement(new Box(colors, weights, 0, colors.length));
		while (boxes.size() < colorCount) {
			Box widest = null;
			for (int i = 0; i < boxes.size(); i++) {
				Box b = (Box) boxes.elementAt(i);
				if (b.end - b.start > 1 && (widest == null || b.range() > widest.range()))
					widest = b;
			}
			if (widest == null) break;
			boxes.addElement(widest.split());
		}

		Hashtable mapped = new Hashtable();
		for (int i = 0; i < boxes.size(); i++) {
			Box b = (Box) boxes.elementAt(i);
			Integer mean = Integer.valueOf(b.mean());
			for (int j = b.start; j < b.end; j++)
				mapped.put(Integer.valueOf(colors[j]), mean);
		}
		int[] result = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++)
			result[i] = ((Integer) mapped.get(Integer.valueOf(pixels[i] & 0xFFFFFF))).intValue();
		return result;
	}

	/** The colours colors[start..end) with their pixel counts. */
	static class Box {
		final int[] colors;
		final int[] weights;
		int start;
		int end;

		Box(int[] colors, int[] weights, int start, int end) {
			this.colors = colors;
			this.weights = weights;
			this.start = start;
			this.end = end;
		}

		static int channel(int rgb, int c) {
			return (rgb >> (16 - 8 * c)) & 0xFF;
		}

		int spread(int c) {
			int min = 255, max = 0;
			for (int i = start; i < end; i++) {
				int v = channel(colors[i], c);
				if (v < min) min = v;
				if (v > max) max = v;
			}
			return max - min;
		}

		int range() {
			return Math.max(spread(0), Math.max(spread(1), spread(2)));
		}

		/** Splits off the upper half of the pixels along the widest channel. */
		Box split() {
			int c = 0;
			for (int i = 1; i < 3; i++)
				if (spread(i) > spread(c)) c = i;
			// sorted by the channel, then the colour; a pixel count may take all 31 bits
			long[] keyed = new long[end - start];
			for (int i = start; i < end; i++)
				keyed[i - start] = ((long) channel(colors[i], c) << 55) | ((long) colors[i] << 31) | weights[i];
			Arrays.sort(keyed);
			long total = 0;
			for (int i = start; i < end; i++) {
				colors[i] = (int) ((keyed[i - start] >> 31) & 0xFFFFFF);
				weights[i] = (int) (keyed[i - start] & 0x7FFFFFFF);
				total += weights[i];
			}
			int cut = start + 1;
			long seen = weights[start];
			while (cut < end - 1 && seen + weights[cut] <= total / 2) {
				seen += weights[cut];
				cut++;
			}
			Box upper = new Box(colors, weights, cut, end);
			end = cut;
			return upper;
		}

		int mean() {
			long r = 0, g = 0, b = 0, n = 0;
			for (int i = start; i < end; i++) {
				r += (long) channel(colors[i], 0) * weights[i];
				g += (long) channel(colors[i], 1) * weights[i];
				b += (long) channel(colors[i], 2) * weights[i];
				n += weights[i];
			}
			return 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
		}
	}
}
