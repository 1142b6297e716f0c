package com.cymelia.parc.pda.geometry;

import java.io.Serializable;

/**
 * The pixels of a figure: where its ink lies within its bounds, and the
 * colors of the ink.
 */
public class Region implements Serializable {

	protected boolean[] ink;

	protected int[] argb;

	static final long serialVersionUID = 1L;

	/**
	 * The region of the ink of a bitmap.
	 */
	public Region(Bitmap bitmap) {
		ink = bitmap.inkMask();
		argb = bitmap.toArgb();
	}

	/**
	 * The contrast of the ink against white paper: 1 for black ink, 0 for
	 * white, and the mean over the ink pixels in between. The number of ink
	 * pixels goes into count[0].
	 */
	public float computeContrast(int[] count) {
		int n = 0;
		float darkness = 0.0F;
		for (int i = 0; i < ink.length; i++) {
			if (!ink[i]) continue;
			int c = argb[i];
			int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
			darkness += 1.0F - (0.299F * r + 0.587F * g + 0.114F * b) / 255.0F;
			n++;
		}
		count[0] = n;
		return (n == 0) ? 0.0F : darkness / n;
	}
}
