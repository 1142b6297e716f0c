/*
 * Holds an ARGB bitmap as one row-major int array (pixel x,y at index x + y*width, alpha in the
 * top byte) and offers pixel, mask and colour operations on it and on parallel byte maps of
 * width*height entries. An AWT ImageProducer over the array is built on demand and cached in
 * imageSource; it is rebuilt only after clearImageSource, clearPixels or fillWhite set it back to
 * null. The resampling methods map every destination pixel back through an inverse transform,
 * blend four source neighbours bilinearly, and derive a binary alpha from brightness. Several
 * colour methods share one luminance formula (0.299, 0.585, 0.115) and two chroma axes. The static
 * fields contrast, blendAmount, verbose, cutoff and cachedLabels/cachedCounts are shared by every
 * instance.
 */
package com.cymelia.parc.pda.geometry;

import Maps.Dither;

import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

import app.image.BinaryImage;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import jigl.image.Image;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * Pixels hold 0xAARRGGBB values. Most loops read width*height entries, so the array must be at
 * least that long.
 */
public class PixelBitmap implements Image, AlphaMask, Serializable {

	/** <code>ImageProducer</code> being used to store the image data. */
	transient protected MemoryImageSource imageSource = null;

	/** Holds pixel data. */
	protected int[] pixels;

	/** Width of image. */
	protected int width;

	/** Height of image. */
	protected int height;
	
	/**
	 * Brightness level for the no-argument clearBrightAlpha. Every constructor resets it to 225,
	 * the copy constructor included.
	 */
	public int level;

	/**
	 * Multiplier on the chroma distance in adjustContrast. The product is capped at 255.
	 */
	public static float contrast = 0.75f;
	
	/**
	 * Weight that adjustContrast applies to its luminance offsets. setContrast writes this field.
	 */
	public static float blendAmount = 0.4f;

	/**
	 * imageSource is transient, so it is null after deserialization and getJavaImage rebuilds it
	 * on first use.
	 */
	static final long serialVersionUID = 6802724633598085679L;

	/**
	 * Drops the cached producer so that the next getJavaImage wraps the current pixels, width and
	 * height again.
	 */
	public void clearImageSource() {
		imageSource = null;
	}

	public int[] getPixels() {
		return pixels;
	}
	
	public int X() {
		return width;
	}

	/** Returns the image height. */
	public final int Y() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * There is no bounds check. An x outside 0..width-1 reads a pixel on a neighbouring row, and
	 * an exception is thrown only when the index leaves the array.
	 */
	public int getPixel(int x, int y) {
		return pixels[x + y * width];
	}

	/**
	 * Fills with 0xFFFFFFFF, which is opaque white (alpha 255), and invalidates the cached
	 * producer.
	 */
	protected void clearPixels() {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFFFFFFFF;
		}
		imageSource = null;
	}

	/**
	 * Unlike clearPixels, this writes 0x00FFFFFF: white RGB with alpha 0, so every pixel becomes
	 * fully transparent.
	 */
	protected void fillWhite() {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFFFFFF;
		}
		imageSource = null;
	}

	/**
	 * Makes a deep copy of b's first width*height pixels. level is reset to 225 rather than taken
	 * from b.
	 */
	public PixelBitmap(PixelBitmap b) {
		this.imageSource = null;
		this.level = 225;
		
		this.width = b.width;
		this.height = b.height;
		this.imageSource = null;
		this.pixels = new int[width * height];
		System.arraycopy(b.pixels, 0, pixels, 0, width * height);
	}

	/**
	 * Starts as opaque white because clearPixels runs after the array is allocated.
	 */
	public PixelBitmap(int width, int height) {
		this.imageSource = null;
		this.level = 225;
		
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		clearPixels();
	}

	/**
	 * Wraps the caller's array without copying it, so later writes through either reference are
	 * visible to both. The array must hold at least width*height entries.
	 */
	public PixelBitmap(int[] pixels, int width, int height) {
		this.imageSource = null;
		this.level = 225;
		
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/**
	 * With b false the array keeps Java's zero default, which is transparent black. copy() relies
	 * on this cheaper path because it overwrites every entry anyway.
	 */
	public PixelBitmap(int width, int height, boolean b) {
		this.imageSource = null;
		this.level = 225;
		
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		if (b)
			clearPixels();
		else 
			imageSource = null;
	}

	/**
	 * Fills every pixel with the given ARGB value. For example, 0xFF000000 gives opaque black.
	 */
	public PixelBitmap(int width, int height, int color) {
		this.imageSource = null;
		this.level = 225;
		
		int len = width * height;
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];

		for (int i = 0; i < len; i++) {
			pixels[i] = color;
		}
	}

	/**
	 * Blocks until the AWT image has loaded. An interruption is swallowed and construction goes on
	 * with whatever width and height the image then reports.
	 */
	public PixelBitmap(java.awt.Image awtImage) {
		this.imageSource = null;
		this.level = 225;
		
		MediaTracker mt = new MediaTracker(Bitmap.getComponent());
		mt.addImage(awtImage, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
		}

		// The size is read only after the wait, because an AWT image may report its dimensions
		// only once loading completes.
		width = awtImage.getWidth(DummyObserver.dummy);
		height = awtImage.getHeight(DummyObserver.dummy);
		pixels = new int[width * height];

		imageSource = null;

		// PixelGrabber fills the freshly sized array directly in default ARGB order.
		grabPixels(awtImage, 0, 0, width, height);
	}

	/**
	 * Turns a byte-per-pixel mask into colours. Any nonzero byte becomes colorOn (alphaOn with the
	 * given red, green and blue); a zero byte becomes colorOff (alphaOff over white).
	 */
	public PixelBitmap(byte[] pixels, int width, int height, byte alphaOn, byte alphaOff,
			int red, int green, int blue) {
		this.imageSource = null;
		this.level = 225;
		
		this.width = width;
		this.height = height;
		this.pixels = new int[this.width * height];
		imageSource = null;
		// Shifting a byte left by 24 discards its sign-extended bits, so (byte)0xFF gives alpha
		// 0xFF000000. red, green and blue must each lie in 0..255, or they spill into neighbouring
		// channels. For example, alphaOn (byte)0xFF with red 255 and green and blue 0 gives
		// 0xFFFF0000.
		int colorOn = ((alphaOn << 24) | (red << 16) | (green << 8) | (blue));
		int colorOff = ((alphaOff << 24) | (255 << 16) | (255 << 8) | (255));
		int i = 0, j = 0;
		// i is the start index of the current row. The mask and the bitmap share the same
		// row-major layout, so pos always equals i + col.
		for (int row = 0; row < height; row++, i += this.width) {
			for (int col = 0, pos = i; col < this.width; col++) {
				j = pixels[pos++];
				if (j != 0) {
					this.pixels[i + col] = colorOn;
					if (GeometryDataObject.flag != 0)
						this.pixels[i + col] = colorOff;
				} else
					this.pixels[i + col] = colorOff;
			}
		}
	}

	/**
	 * Joins width and height with label text produced by decodeString.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(decodeString(""));
		sb.append(width);
		sb.append(decodeString(""));
		sb.append(height);
		return sb.toString();
	}

	public int[] pixelArray() {
		return pixels;
	}

	/**
	 * Writes into this.pixels from offset 0 with scan width w, so w*h must fit in the array. If
	 * the grab is interrupted or aborted, the failure is logged and the method returns, leaving
	 * the pixels partly filled. The cached producer is not reset.
	 */
	public void grabPixels(java.awt.Image image, int x, int y, int w, int h) {
		final PixelGrabber pg = new PixelGrabber(image, x, y, w, h, pixels, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			Logger.log(decodeString(""));
			return;
		}

		if ((pg.status() & ImageObserver.ABORT) != 0) {
			Logger.log(decodeString(""));
			return;
		}
	}

	/** Returns an ImageProducer object for the underlying image data. */
	public ImageProducer getJavaImage() {
		// Returns the cached producer while one exists. Changes to width, height or pixels are
		// picked up only after clearImageSource.
		if (imageSource != null)
			return imageSource;
		// Offset 0 and scan width equal to width match the row-major layout of the array.
		imageSource = new MemoryImageSource(width, height, pixels, 0, width);
		return imageSource;
	}

	/**
	 * Each call creates a new AWT Image from the same cached producer.
	 */
	public java.awt.Image toAwtImage() {
		ImageProducer ip = getJavaImage();
		return Toolkit.getDefaultToolkit().createImage(ip);
	}
	
    /**
     * Writes 1 where a pixel's alpha is at least threshold, and 0 elsewhere. The result is a
     * BinaryImage of the same size.
     */
    public BinaryImage toBinaryMask(int threshold) {
        int[] inputPixels = pixelArray();
        BinaryImage output = new BinaryImage(width, height);
        // This local pixels shadows the field. It holds the output's row arrays, while the source
        // pixels are read from inputPixels.
        byte[][] pixels = output.pixelRows();
        int pixelIdx = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The unsigned shift gives alpha in 0..255. For example, with threshold 128, alpha
                // 0x80 yields 1 and alpha 0x7F yields 0.
                int alpha = inputPixels[pixelIdx] >>> 24;
                pixelIdx++;
                pixels[y][x] = alpha >= threshold ? (byte) 1 : (byte) 0;
            }
        }
        return output;
    }

	/**
	 * Returns one byte per pixel in the same order: 1 for any nonzero alpha and 0 for a fully
	 * transparent pixel.
	 */
	public byte[] getAlphaMask() {
	    int debugFlag = GeometryDataObject.flag;
		int length = width * height;
		byte[] msk = new byte[length];
		int[] p = pixelArray();
		for (int i = 0; i < length; i++) {
			if ((p[i] >>> 24) != 0) {
				msk[i] = 1;
				if (debugFlag != 0) msk[i] = 0;
			} else
				msk[i] = 0;
		}
		return msk;
	}

	/**
	 * Uses the non-clearing constructor because the arraycopy that follows overwrites the whole
	 * new array.
	 */
	public Image copy() {
		PixelBitmap src = new PixelBitmap(width, height, false);
		System.arraycopy(pixels, 0, src.pixels, 0, pixels.length);
		return src;
	}

	/**
	 * Copies a block of roi.X() by roi.Y() pixels. Nothing is clipped, so the block read from the
	 * source must lie inside this bitmap. Each do-while here sits inside an if with the same test,
	 * so it behaves as an ordinary while loop.
	 */
	public Image copy(ROI roi) {
		PixelBitmap dst = new PixelBitmap(roi.X(), roi.Y(), false);
		int dstpos = 0;
		int y = 0;
		if (y < dst.height) {
			do {
				// Source row y + roi.uy() is read starting at column roi.ux(). Destination rows
				// are packed, so dstpos simply keeps counting.
				int srcpos = width * (y + roi.uy()) + roi.ux();
				int x = 0;

				if (x < dst.width) {
					do {
						dst.pixels[dstpos++] = pixels[srcpos++];
						x++;
					} while (x < dst.width);
				}
				y++;
			} while (y < dst.height);
		}
		return dst;
	}

	/**
	 * Reports whether any pixel has exactly alpha a. Only the low 8 bits of a take effect: 256 <<
	 * 24 overflows to 0 and so matches transparent pixels.
	 */
	public boolean containsAlpha(int a) {
		// For a = 255 the shifted value is 0xFF000000 (negative as an int). The masked pixel alpha
		// has the same sign, so the comparison still matches.
		a = a << 24;
		int pos = 0;

		if (pos < pixels.length) {
			do {
				int u = pixels[pos] & 0xFF000000;
				if (u == a)
					return true;
				pos++;
			} while (pos < pixels.length);
		}
		return false;
	}

	/**
	 * The unsigned shift returns alpha as 0..255 rather than a negative value for alpha of 128 or
	 * more.
	 */
	public int getAlpha(int x, int y) {
		return pixels[x + y * width] >>> 24;
	}

	/**
	 * Sets alpha to 255 and keeps RGB. The cached producer is not reset here.
	 */
	public void makeOpaque() {
		int i = 0;

		if (i < pixels.length) {
			do {
				pixels[i] = pixels[i] | 0xFF000000;
				i++;
			} while (i < pixels.length);
		}
	}

	/**
	 * The comparison covers all 32 bits, so a colour with a different alpha does not match.
	 */
	public void replaceColor(int oldColor, int newColor) {
		int i = 0;

		if (i < pixels.length) {
			do {
				if (pixels[i] == oldColor)
					pixels[i] = newColor;
				i++;
			} while (i < pixels.length);
		}
	}

	/**
	 * Keeps this bitmap's RGB and takes alpha from other. If the sizes differ, the method returns
	 * without changing anything.
	 */
	public void addPixelValues(PixelBitmap other) {
		if (other.getWidth() != getWidth() || other.getHeight() != getHeight()) {
			return;
		}
		int total = getWidth() * getHeight();
		int[] pixels1 = getPixels();
		int[] pixels2 = other.getPixels();
		int i = 0;

		if (i < total) {
			do {
				// The two masks select disjoint bits, so + acts as OR. For example, 0x00123456 +
				// 0xFF000000 gives 0xFF123456.
				pixels1[i] = (pixels1[i] & 0xFFFFFF) + (pixels2[i] & 0xFF000000);
				i++;
			} while (i < total);
		}
	}

	/**
	 * Returns the smallest rectangle that holds every fully opaque pixel (alpha exactly 255). The
	 * last two ROI arguments are one past the maximum x and y. For example, a single opaque pixel
	 * at (3,5) gives ROI(3,5,4,6).
	 */
	public ROI getOpaqueBounds() {
		int minX = width + 1;
		int minY = height + 1;
		int maxX = -1;
		int maxY = -1;
		int y = 0;

		if (y < height) {
			int idx = 0;
			do {
				int x = 0;

				if (x < width) {
					do {
						int idx2 = x + idx;
						int a = pixels[idx2] & 0xFF000000;
						// -16777216 is 0xFF000000, so only alpha 255 counts. Partly transparent
						// pixels are ignored.
						if (a == -16777216) {
							minX = minX < x ? minX : x;
							minY = minY < y ? minY : y;
							maxX = maxX > x ? maxX : x;
							maxY = maxY > y ? maxY : y;
						}
						x++;
					} while (x < width);
				}
				y++;
				idx += width;
			} while (y < height);
		}

		// If no opaque pixel was found, maxX stays -1 while minX is width+1, and the empty
		// ROI(0,0,0,0) is returned.
		if (maxX < minX || maxY < minY)
			return new ROI(0, 0, 0, 0);
		else
			return new ROI(minX, minY, maxX + 1, maxY + 1);
	}
	
	public int getLevel() {
		return level;
	}

	/**
	 * Resamples bmap under atr into a new bitmap that just holds the transformed source rectangle.
	 * The transformed bounds' origin goes into t, and atr is changed in place so that those bounds
	 * start at 0,0. Each destination pixel is then pulled back through the inverse and bilinearly
	 * blended. Pixels darker than niceTubes per channel on average become opaque; all others get
	 * alpha 0.
	 */
	public static PixelBitmap transformImage(PixelBitmap bmap, AffineTransform atr, Point t,
			int niceTubes) {

		int debugFlag = GeometryDataObject.flag;
		// Raises the thread priority for the duration of the loop. The previous priority is
		// restored in the finally block, even if an exception is thrown.
		int savedPriority = PdaUtils.boostThreadPriority();
		try {
			// Bounds are computed from the untouched atr, before the translation below is added to
			// it.
			BoundingBoxDelegate bb = transformedBounds(bmap.X(), bmap.Y(), atr);

			// t takes bb.red() and bb.green(). The next line translates atr by the negative of t's
			// getX3()/getY3().
			t.setX(bb.red());
			t.setY(bb.green());

			// preConcatenate applies the translation after the existing transform. The caller's
			// AffineTransform is modified and stays modified after return.
			atr.preConcatenate(AffineTransform.getTranslateInstance(-1.0f * t.getX3(), -1.0f * t.getY3()));

			// Dimensions are rounded up, so a bounds width of 10.2 gives 11 columns. Every pixel
			// is overwritten by one of the branches below.
			PixelBitmap dest = new PixelBitmap((int) Math.ceil(bb.getWidth()), (int) Math.ceil(bb
					.getHeight()));

			AffineTransform atrInverse = null;
			try {
				// A singular transform, such as one with zero scale, cannot be inverted and ends
				// the call with a RuntimeException.
				atrInverse = atr.createInverse();
			} catch (NoninvertibleTransformException e) {
				throw new RuntimeException(decodeString(""));
			}

			float UV[] = new float[2]; // holds new source coordinates
			int srcPixels[] = bmap.getPixels(); // get a handle to the source pixels
			int destPixels[] = dest.getPixels();
			int widthSrc = bmap.X();
			int alphaOnLevel = niceTubes;
			// Comparing r+g+b against three times the level tests the channel average without a
			// division.
			int alphaOnSum = alphaOnLevel * 3;

			// The loops run x outer and y inner, that is, column by column. The index y*dest.X()+x
			// still writes in row-major layout.
			for (int x = 0; x < dest.X(); x++) {
				for (int y = 0; y < dest.Y(); y++) {
					// use inverse affine to get subpixel coordinates into source image
					// to put pixel color into dest image at (x,y)
					UV[0] = x;
					UV[1] = y;

					// Maps the destination pixel back into source coordinates, writing the result
					// over UV in place.
					atrInverse.transform(UV, 0, UV, 0, 1);

					// grab integers surrounding the
					// pixel coordinates in the src image
					int lowerX_toNearZero = (int) FloatMath.floor(UV[0] - 0.5f);
					// Pixel centres sit at half-integers, so 0.5 is subtracted before flooring.
					// For example, UV[0] = 2.3 gives floor(1.8) = 1 and deltaX = 0.8, which puts
					// the sample between columns 1 and 2 and weights column 2 at 0.8.
					int lowerY_toNearZero = (int) FloatMath.floor(UV[1] - 0.5f);

					// calculate the horizontal and vertical distances into the pixel
					float deltaX = (UV[0] - 0.5f - lowerX_toNearZero);
					float deltaY = (UV[1] - 0.5f - lowerY_toNearZero);

					// calc distances to lower x,y
					float deltaJustRightX = 1.0f - deltaX;
					float deltaJustRightY = 1.0f - deltaY;

					// calculate the weights for each pixel
					float weightUpperLeft = deltaX * deltaY;
					// The four weights always sum to 1. By how they are applied below, src00 gets
					// (1-dx)(1-dy), src10 gets dx(1-dy), src01 gets (1-dx)dy, and src11 gets
					// dx*dy, whatever the variable names say.
					float weightLowerLeft = deltaJustRightX * deltaY;
					float weightUpperRight = deltaX * deltaJustRightY;
					float weightLowerRight = deltaJustRightX * deltaJustRightY;

					// This branch runs only when all four neighbours exist. The edge branches that
					// follow handle samples lying half a pixel outside the source on one side.
					if ((lowerX_toNearZero >= 0) && // is the sample fully inside src image
							(lowerY_toNearZero >= 0)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// get the four surrounding src pixels
						int src00 = srcPixels[lowerX_toNearZero + lowerY_toNearZero * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// calculate weighted average of source colors
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + tr10 * weightUpperRight
								+ tr01 * weightLowerLeft + tr11 * weightUpperLeft);
						// The blend is convex, so each channel stays within the range of its four
						// inputs, here 0..255.
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + tg10 * weightUpperRight
								+ tg01 * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + tb10 * weightUpperRight
								+ tb01 * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						// For example, with niceTubes 225 the limit is 675. Grey 200,200,200 (sum
						// 600) becomes opaque, and 230,230,230 (sum 690) gets alpha 0.
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						// The channel fields do not overlap, so adding them equals OR-ing them
						// into one ARGB value.
						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && // test for possible samples along top of image
							(lowerY_toNearZero == -1)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// lowerY of -1 means the sample falls within the half pixel above row 0.
						// Only row 0 is read, and white (255) stands in for the row above it.
						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// missing top row is treated as white
						int dr = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tr01 * weightLowerLeft + tr11 * weightUpperLeft);
						int dg = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tg01 * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tb01 * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if (
					// -1 when sample is along left edge
					(lowerX_toNearZero == -1)
							&& (lowerY_toNearZero >= 0) && ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// lowerX of -1 means the sample falls within the half pixel left of column
						// 0. Column 0 is read, and white stands in for the missing column.
						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// missing left column is treated as white
						int dr = (int) FloatMath.round(255.0f * weightLowerRight + tr10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tr11 * weightUpperLeft);
						int dg = (int) FloatMath.round(255.0f * weightLowerRight + tg10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(255.0f * weightLowerRight + tb10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && (lowerY_toNearZero >= 0)
							&& (lowerX_toNearZero + 1 == widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {
						// lowerX + 1 == widthSrc means the sample falls past the last column's
						// centre. Only that column is read, and white fills the missing right
						// neighbours.
						int src00 = srcPixels[(lowerX_toNearZero) + (lowerY_toNearZero) * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						// missing right column is treated as white
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + 255.0f * weightUpperRight
								+ tr01 * weightLowerLeft + 255.0f * weightUpperLeft);
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + 255.0f * weightUpperRight
								+ tg01 * weightLowerLeft + 255.0f * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + 255.0f * weightUpperRight
								+ tb01 * weightLowerLeft + 255.0f * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && (lowerY_toNearZero >= 0)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& (lowerY_toNearZero + 1 == bmap.Y())) {
						// This branch covers samples just past the last row's centre; white fills
						// the missing row below. A sample that is off two edges at once, such as
						// lowerX == lowerY == -1, matches none of these branches and falls through
						// to the else below.
						int src00 = srcPixels[(lowerX_toNearZero) + (lowerY_toNearZero) * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						// missing bottom row is treated as white
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + tr10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + tg10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + tb10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);

						if (debugFlag != 0)
							destPixels[y * dest.X() + x] = 16777215;

					} else {
						// Samples with no usable source neighbours become 0x00FFFFFF, which is
						// transparent white.
						destPixels[y * dest.X() + x] = 16777215;
					}
				}
			}

			return dest;
		} finally {
			PdaUtils.setThreadPriority(savedPriority);
		}
	}

	/**
	 * Works like transformImage, but the caller supplies the output bounds bb, and atr.invert()
	 * supplies the inverse mapping. Destination pixels are offset by bb's left and top before
	 * inversion, and the inverse-mapped point is then shifted by -centerX and -centerY into source
	 * pixel coordinates. The caller's Transform2D is not changed here.
	 */
	public static PixelBitmap warpImage(PixelBitmap bmap, Transform2D atr, float centerX,
			float centerY, BoundingBoxDelegate bb, Point t, int niceTubes) {
		
		int debugFlag = GeometryDataObject.flag;
		int savedPriority = PdaUtils.boostThreadPriority();
		try {
			// The size is rounded up from bb, so bounds 10.5 wide give 11 columns. The loops below
			// test x < 10.5 and therefore also visit all 11.
			PixelBitmap dest = new PixelBitmap((int) Math.ceil(bb.getWidth()),
					(int) Math.ceil(bb.getHeight()));

			Transform2D atrInverse = atr.invert();

			float UV[] = new float[2]; // holds new source coordinates
			int srcPixels[] = bmap.getPixels(); // get a handle to the source pixels
			int destPixels[] = dest.getPixels();
			int widthSrc = bmap.X();
			int alphaOnLevel = niceTubes;
			int alphaOnSum = alphaOnLevel * 3;

			for (int x = 0; x < bb.getWidth(); x++) {
				for (int y = 0; y < bb.getHeight(); y++) {
					// use inverse transform to get subpixel coordinates into source image
					// to put pixel color into dest image at (x,y)
					UV[0] = x + bb.getLeft();
					UV[1] = y + bb.getTop();

					// bb's left and top are added before the inverse, so the destination grid
					// covers bb in the transformed space rather than starting at 0,0.
					atrInverse.transformPoint(UV, UV);

					// The centre is subtracted after the inverse mapping, so the sample
					// coordinates below are in source pixel units.
					UV[0] = UV[0] - centerX;
					UV[1] = UV[1] - centerY;

					// grab integers surrounding the
					// pixel coordinates in the src image
					int lowerX_toNearZero = (int) FloatMath.floor(UV[0] - 0.5f);
					// As in transformImage, pixel centres sit at half-integers. For example, 2.3
					// gives neighbour 1 with weight 0.8 toward neighbour 2.
					int lowerY_toNearZero = (int) FloatMath.floor(UV[1] - 0.5f);

					// calculate the horizontal and vertical distances into the pixel
					float deltaX = (UV[0] - 0.5f - lowerX_toNearZero);
					float deltaY = (UV[1] - 0.5f - lowerY_toNearZero);

					// calc distances to lower x,y
					float deltaJustRightX = 1.0f - deltaX;
					float deltaJustRightY = 1.0f - deltaY;

					// calculate the weights for each pixel
					float weightUpperLeft = deltaX * deltaY;
					float weightLowerLeft = deltaJustRightX * deltaY;
					float weightUpperRight = deltaX * deltaJustRightY;
					float weightLowerRight = deltaJustRightX * deltaJustRightY;

					// Interior samples with all four neighbours present. The weight assignment is
					// the same as in transformImage.
					if ((lowerX_toNearZero >= 0) && // is the sample fully inside src image
							(lowerY_toNearZero >= 0)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// get the four surrounding src pixels
						int src00 = srcPixels[lowerX_toNearZero + lowerY_toNearZero * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// calculate weighted average of source colors
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + tr10 * weightUpperRight
								+ tr01 * weightLowerLeft + tr11 * weightUpperLeft);
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + tg10 * weightUpperRight
								+ tg01 * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + tb10 * weightUpperRight
								+ tb01 * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						// Sets alpha 255 only when the blended channel sum is below three times
						// niceTubes, so light areas stay transparent.
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && // test for possible samples along top of image
							(lowerY_toNearZero == -1)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// Top-edge samples: only row 0 is read, and white stands in for the row
						// above it.
						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// missing top row is treated as white
						int dr = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tr01 * weightLowerLeft + tr11 * weightUpperLeft);
						int dg = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tg01 * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(255.0f * weightLowerRight + 255.0f * weightUpperRight
								+ tb01 * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if (
					// -1 when sample is along left edge
					(lowerX_toNearZero == -1)
							&& (lowerY_toNearZero >= 0) && ((lowerX_toNearZero + 1) < widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {

						// Left-edge samples: only column 0 is read, and white stands in for the
						// missing column.
						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						int src11 = srcPixels[(lowerX_toNearZero + 1)
								+ ((lowerY_toNearZero + 1)) * widthSrc];
						int ta11 = (src11 & 0xFF000000) >>> 24;
						int tr11 = (src11 & 0x00FF0000) >> 16;
						int tg11 = (src11 & 0x0000FF00) >> 8;
						int tb11 = (src11 & 0x000000FF);

						// missing left column is treated as white
						int dr = (int) FloatMath.round(255.0f * weightLowerRight + tr10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tr11 * weightUpperLeft);
						int dg = (int) FloatMath.round(255.0f * weightLowerRight + tg10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tg11 * weightUpperLeft);
						int db = (int) FloatMath.round(255.0f * weightLowerRight + tb10 * weightUpperRight
								+ 255.0f * weightLowerLeft + tb11 * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && (lowerY_toNearZero >= 0)
							&& (lowerX_toNearZero + 1 == widthSrc)
							&& ((lowerY_toNearZero + 1) < bmap.Y())) {
						// Right-edge samples: only the last column is read, and white stands in
						// for its missing neighbours.
						int src00 = srcPixels[(lowerX_toNearZero) + (lowerY_toNearZero) * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src01 = srcPixels[(lowerX_toNearZero) + ((lowerY_toNearZero + 1))
								* widthSrc];
						int ta01 = (src01 & 0xFF000000) >>> 24;
						int tr01 = (src01 & 0x00FF0000) >> 16;
						int tg01 = (src01 & 0x0000FF00) >> 8;
						int tb01 = (src01 & 0x000000FF);

						// missing right column is treated as white
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + 255.0f * weightUpperRight
								+ tr01 * weightLowerLeft + 255.0f * weightUpperLeft);
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + 255.0f * weightUpperRight
								+ tg01 * weightLowerLeft + 255.0f * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + 255.0f * weightUpperRight
								+ tb01 * weightLowerLeft + 255.0f * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);
					}

					else if ((lowerX_toNearZero >= 0) && (lowerY_toNearZero >= 0)
							&& ((lowerX_toNearZero + 1) < widthSrc)
							&& (lowerY_toNearZero + 1 == bmap.Y())) {
						// Bottom-edge samples: only the last row is read, and white stands in for
						// the row below. Corner cases match no branch and fall through to the
						// else.
						int src00 = srcPixels[(lowerX_toNearZero) + (lowerY_toNearZero) * widthSrc];
						int ta00 = (src00 & 0xFF000000) >>> 24;
						int tr00 = (src00 & 0x00FF0000) >> 16;
						int tg00 = (src00 & 0x0000FF00) >> 8;
						int tb00 = (src00 & 0x000000FF);

						int src10 = srcPixels[(lowerX_toNearZero + 1) + (lowerY_toNearZero)
								* widthSrc];
						int ta10 = (src10 & 0xFF000000) >>> 24;
						int tr10 = (src10 & 0x00FF0000) >> 16;
						int tg10 = (src10 & 0x0000FF00) >> 8;
						int tb10 = (src10 & 0x000000FF);

						// missing bottom row is treated as white
						int dr = (int) FloatMath.round(tr00 * weightLowerRight + tr10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);
						int dg = (int) FloatMath.round(tg00 * weightLowerRight + tg10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);
						int db = (int) FloatMath.round(tb00 * weightLowerRight + tb10 * weightUpperRight
								+ 255.0f * weightLowerLeft + 255.0f * weightUpperLeft);

						// make binary alpha
						int da;
						if (dr + dg + db < alphaOnSum) {
							da = 255;
							if (debugFlag != 0)
								da = 0;
						} else {
							da = 0;
						}

						destPixels[y * dest.X() + x] = (da << 24) + (dr << 16) + (dg << 8)
								+ (db);

						if (debugFlag != 0)
							destPixels[y * dest.X() + x] = 16777215;

					} else {
						// Samples outside the source and its one-sided edge bands become
						// transparent white.
						destPixels[y * dest.X() + x] = 16777215;
					}
				}
			}

			return dest;
		} finally {
			PdaUtils.setThreadPriority(savedPriority);
		}
	}

	/**
	 * Afterwards no pixel has RGB 0xFFFFFF. That means restoreWhitePixels, which matches only
	 * 0xFFFFFFFF, will not touch them.
	 */
	public void replaceNearWhite() {
		int i = 0;

		if (i < pixels.length) {
			do {
				if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF) {
					// The replacement is opaque (alpha 0xFF) whatever the original alpha was.
					pixels[i] = 0xFFFEFEFE;
				}
				i++;
			} while (i < pixels.length);
		}
	}

	/**
	 * Maps the four corners of the width-by-height rectangle and takes the minimum and maximum of
	 * their coordinates. For example, a 90-degree rotation (x,y) to (-y,x) of a 10 by 4 rectangle
	 * gives left -4, right 0, top 0 and bottom 10.
	 */
	private static BoundingBoxDelegate transformedBounds(float width, float height,
			AffineTransform atr) {
		// Corners are stored as interleaved x,y pairs, so even indices are x and odd indices are
		// y.
		float[] pts = { 0, 0, 0, height, width, height, width, 0 };
		atr.transform(pts, 0, pts, 0, 4);
		float left = Math.min(Math.min(Math.min(pts[0], pts[2]), pts[4]), pts[6]);
		float right = Math.max(Math.max(Math.max(pts[0], pts[2]), pts[4]), pts[6]);
		float top = Math.min(Math.min(Math.min(pts[1], pts[3]), pts[5]), pts[7]);
		float bottom = Math.max(Math.max(Math.max(pts[1], pts[3]), pts[5]), pts[7]);
		// The constructor arguments are left, top, right, bottom, in that order.
		return new BoundingBoxDelegate(left, top, right, bottom);
	}

	
	public int[] getRow(int w) {
		return MergeStats.merge(pixels, w);
	}

	/**
	 * Logs one line per colour in c, with the matching v entry appended. v must be at least as
	 * long as c.
	 */
	public static void logPixels(int[] c, int[] v) {
	    int len = c.length;
		int i = 0;
	    if (i < len) {
	        do {
	            int color = c[i];
	            int r = (color & 0xFF0000) >> 16;
	            int g = (color & 0xFF00) >> 8;
	            int b = (color & 0xFF);
	            float fR = r;
	            float fG = g;
	            float fB = b;
	            float color2 = fR + fG + fB;
	            // Luminance uses the same weights as the rest of the file. ww and vv below are the
	            // same two chroma axes that applyColorFilter and detectPalette use.
	            float y = 0.299f * fR + 0.585f * fG + 0.115f * fB;
	            float vec = FloatMath.sqrt(fR * fR + fG * fG + fB * fB);
	            // Black gives vec = 0, and float division then yields NaN rather than throwing.
	            float v10 = fR / vec;
	            float v11 = fG / vec;
	            float v12 = fB / vec;
	            float ww = fR * (-0.17f) + fG * (-0.34f) + fB * 0.507f;
	            float vv = fR * 0.51f + fG * (-0.43f) + fB * (-0.08f);
	            StringBuffer sb = new StringBuffer(decodeString(""));
	            sb.append(i);
	            sb.append(decodeString(""));
	            sb.append(r);
	            sb.append(decodeString(""));
	            sb.append(g);
	            sb.append(decodeString(""));
	            sb.append(b);
	            sb.append(decodeString(""));
	            sb.append(v10);
	            sb.append(decodeString(""));
	            sb.append(v11);
	            sb.append(decodeString(""));
	            sb.append(v12);
	            sb.append(decodeString(""));
	            sb.append(decodeString(""));
	            sb.append(ww);
	            sb.append(decodeString(""));
	            sb.append(vv);
	            sb.append(decodeString(""));
	            sb.append(color2);
	            sb.append(decodeString(""));
	            sb.append(y);
	            sb.append(decodeString(""));
	            sb.append(v[i]);
	            Logger.log(sb.toString());
	            i++;
	        } while (i < len);
	    }
	}

	/**
	 * terrainFeature holds luminance and the two chroma values in the order detectPalette writes
	 * them.
	 */
	public void applyColorFilter(float[] terrainFeature, float maxDistance, float minLuminance, PixelBitmap out) {
		applyColorFilter(terrainFeature[0], terrainFeature[1], terrainFeature[2], maxDistance, minLuminance, out);
	}
	
	/**
	 * Copies every pixel into out. It clears alpha where the pixel's chroma is farther than
	 * maxDistance from the reference chroma, or where its luminance relative to y is below
	 * minLuminance. out must hold at least width*height pixels.
	 */
	public void applyColorFilter(float y, float u, float v, float maxDistance, float minLuminance, PixelBitmap out) {
 		int[] srcPixels = this.getPixels();
		int[] dstPixels = out.getPixels();
		
		int len = this.getWidth() * this.getHeight();
		
		for (int i = 0; i < len; i++) {
		    int c = srcPixels[i];
		    
		    int a = (c & 0xFF000000) >>> 24;
		    float iR = (c & 0xFF0000) >> 16;
		    float iG = (c & 0xFF00) >> 8;
		    float iB = (c & 0xFF);
		    
		    // These are the same luminance and chroma formulas as logPixels and adjustContrast.
		    float y_sample = 0.299f * iR + 0.585f * iG + 0.115f * iB;
		    float u_sample = iR * (-0.17f) + iG * (-0.34f) + iB * 0.507f;
		    float v_sample = iR * 0.51f + iG * (-0.43f) + iB * (-0.08f);
		    
		    // From here on, y_sample is luminance relative to the reference. For example, a pixel
		    // of luminance 50 against y = 100 gives 0.5, which a minLuminance of 0.6 would reject.
		    y_sample /= y;
		    // The reference chroma is scaled by the relative luminance, so a darker or lighter
		    // pixel of the same hue lies near the scaled reference point.
		    float dist = GeometryUtils.distanceXY(u * y_sample, v * y_sample, u_sample, v_sample);
		    // pixels too far from the reference colour or too dark become transparent
		    if (dist > maxDistance || y_sample < minLuminance) c = c & 0xFFFFFF;
			
			// Accepted pixels are copied unchanged, alpha included. Rejected ones keep their RGB
			// but have alpha 0.
			dstPixels[i] = c;
		}
	}

	  /**
	   * Computes this bitmap's luminance, smooths it with a 3x3 box blur, and lets adjustContrast
	   * overwrite each blurred value with an offset measured against sampleTerrain. The returned
	   * array is that offset map.
	   */
	  public byte[] blendLuminance(PixelBitmap sampleTerrain) {
		
		  byte[] blurred = new byte[width*height];
		  boxBlur(getLuminanceBytes(), blurred, width, height);
		  adjustContrast(this, blurred, sampleTerrain);
		  
		return blurred;  
	}

	/**
	 * array and barray must be different arrays. The interior pass reads array only, so in-place
	 * use would mix already-averaged values into later sums. Borders are copied unchanged. If
	 * width or height is below 3, only borders are written.
	 */
	public static void boxBlur(byte[] array, byte[] barray, int width, int height) {
		int sizeW = width - 1;
		int sizeH = height - 1;
		int startIndex = 0;
		int endIndex = width - 1;
		int topIndex = 0;
		int botIndex = (height - 1) * width;

		// copy the left and right columns unchanged
		int row = 0;

		// The first and last entry of each row are copied here; the top and bottom rows follow in
		// the next loop.
		if (row < height) {
			do {
				barray[startIndex] = array[startIndex];
				barray[endIndex] = array[endIndex];
				startIndex += width;
				endIndex += width;
				row++;
			} while (row < height);
		}

		// copy the top and bottom rows unchanged
		int col = 0;

		if (col < width) {
			do {
				barray[topIndex] = array[topIndex];
				barray[botIndex] = array[botIndex];
				topIndex++;
				botIndex++;
				col++;
			} while (col < width);
		}

		// 3x3 average of the interior pixels
		for (int y = 1; y < sizeH; y++) {
			// z1, z2 and z3 start at the beginning of rows y-1, y and y+1. They are incremented
			// before use, so for column x they point at that column.
			int z1 = (y - 1) * width;
			int z2 = y * width;
			int z3 = (y + 1) * width;
			for (int x = 1; x < sizeW; x++) {
				z1++;
				z2++;
				z3++;

				int pixel;
				// Masking with 0xFF reads bytes as 0..255, not as signed values.
				pixel = (array[z1 - 1] & 0xFF) + (array[z2 - 1] & 0xFF) + (array[z3 - 1] & 0xFF)
						+ (array[z1 - 0] & 0xFF) + (array[z2 - 0] & 0xFF)
						+ (array[z3 - 0] & 0xFF) + (array[z1 + 1] & 0xFF)
						+ (array[z2 + 1] & 0xFF) + (array[z3 + 1] & 0xFF);

				// Integer division truncates. For example, eight 10s and a centre of 19 sum to 99,
				// giving 11.
				pixel /= 9;

				barray[z2] = (byte) pixel;
			}
		}
	}

	/** Compactness weight used when pixel regions are compared. */
	public static float compactness = 1.0f;

	public static void setCompactness(float value) {
		compactness = value;
	}

	/**
	 * True if some pixel has color (its red, green and blue differ), so
	 * that the bitmap needs more than gray levels.
	 */
	public boolean isDeep() {
		// Alpha is ignored. An empty bitmap returns false.
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
			if (r != g || g != b) return true;
		}
		return false;
	}

	/**
	 * Assigns blendAmount, the weight that adjustContrast uses for luminance offsets.
	 */
	public static void setContrast(float contrast) {
		blendAmount = contrast;
	}

	/**
	 * For each index of sampleTerrain, replaces map[i] with the larger of two terms. One is
	 * contrast times the chroma distance, capped at 255. The other is blendAmount times the
	 * smaller of how far the sample's alpha byte exceeds terrain's luminance and how far it
	 * exceeds the old map value. terrain and map must have at least sampleTerrain's pixel count.
	 */
	public static void adjustContrast(PixelBitmap terrain, byte[] map, PixelBitmap sampleTerrain) {
		int terrainCount = sampleTerrain.getWidth() * sampleTerrain.getHeight();
		int[] terrainPixels = terrain.getPixels();
		int[] tubesPixels = sampleTerrain.getPixels();

		int i = 0;
		if (i < terrainCount) {
			do {

				// The sample pixel supplies the reference chroma. Its alpha byte, localY_a, serves
				// below as the reference level for ratio and both offsets.
				int terrainColor = tubesPixels[i];

				int localY_a = (terrainColor & 0xFF000000) >>> 24;
				int localY_r = (terrainColor & 0x00FF0000) >> 16;
				int localY_g = (terrainColor & 0x0000FF00) >> 8;
				int localY_b = (terrainColor & 0x000000FF);

				float localU = (localY_r * (-0.17f) + localY_g * (-0.34f) + localY_b * 0.507f);
				float localV = (localY_r * (0.51f) + localY_g * (-0.43f) + localY_b * (-0.08f));

				int terrainSampleColor = terrainPixels[i];

				int terrainSampleY_r = (terrainSampleColor & 0x00FF0000) >> 16;
				int terrainSampleY_g = (terrainSampleColor & 0x0000FF00) >> 8;
				int terrainSampleY_b = (terrainSampleColor & 0x000000FF);

				float terrainSampleY = 0.299f * terrainSampleY_r + 0.585f * terrainSampleY_g
						+ 0.115f * terrainSampleY_b;

				float terrainSampleU = (terrainSampleY_r * (-0.17f) + terrainSampleY_g
						* (-0.34f) + terrainSampleY_b * 0.507f);

				float terrainSampleV = (terrainSampleY_r * 0.51f + terrainSampleY_g * (-0.43f) + terrainSampleY_b
						* (-0.08f));

				// Scales the reference chroma by terrain luminance over the sample's alpha byte
				// before distances are compared.
				float ratio = terrainSampleY / localY_a;
				float delta_U = GeometryUtils.distanceXY(localU * ratio, localV * ratio,
						terrainSampleU, terrainSampleV);
				
				float delta_Offset = FloatMath.min(255.0f, contrast * delta_U);
				float offset_checkA = FloatMath.max(0.0f, localY_a - terrainSampleY);
				int offset_checkB = FloatMath.max(0, (localY_a) - (map[i] & 0xFF));
				
				// Worked example with contrast 0.75 and blendAmount 0.4: a distance of 40 gives
				// 30. Alpha 200, luminance 150 and an old map value of 180 give min(50, 20) = 20,
				// times 0.4 = 8. The map value becomes max(30, 8) = 30.
				map[i] = (byte) (int) FloatMath.max(delta_Offset, blendAmount
						* FloatMath.min(offset_checkA, offset_checkB));

				i++;
			} while (i < terrainCount);
		}
	}
	
	/**
	 * Uses the instance level, which is 225 unless changed.
	 */
	public void clearBrightAlpha() {
		clearBrightAlpha(level);
	}
	
	/**
	 * Clears alpha on pixels whose channel average is at least alphaOnLevel, and leaves other
	 * pixels untouched. It never sets alpha. For example, with level 225 the limit is 675, so
	 * (230,220,230), summing to 680, becomes transparent.
	 */
	public void clearBrightAlpha(int alphaOnLevel) {
		int colorMask = 0xFFFFFF;

		int len = pixels.length;
		int alphaOnSum = alphaOnLevel * 3;
		int u = 0;

		if (u < len) {
			do {
				int c = pixels[u];
				int b = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int r = (c & 0xFF);

				// Sums all three channels, so the swapped names of r and b do not affect the
				// result.
				if ((r + g + b) >= alphaOnSum) {
					pixels[u] = c & colorMask;
				}

				u++;
			} while (u < len);
		}
	}
	
	/**
	 * Like clearBrightAlpha, but tests truncated luminance instead of the channel sum.
	 */
	public void clearLightAlpha(int alphaOnLevel) {
		int colorMask = 0xFFFFFF;

		int len = pixels.length;
		
		int u = 0;

		if (u < len) {
			do {
				int c = pixels[u];
				// Here b holds the red byte and r the blue byte. The 0.299 weight therefore still
				// falls on red, as in the other luminance formulas.
				int b = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int r = (c & 0xFF);
				float y = 0.299f * b + 0.585f * g + 0.115f * r;
				// Truncation means luminance 224.9 counts as 224 and does not reach a level of
				// 225.
				if ((int)y >= alphaOnLevel) {
					pixels[u] = c & colorMask;
				}

				u++;
			} while (u < len);
		}
	}

	/**
	 * Grows a region in the byte map a. Seeds are all pixels at or below boundary, and the region
	 * spreads through 8-connected pixels at or below maxRegionColor. Every pixel the region does
	 * not reach is set to 255. Reached pixels keep their value with bit 0 set, so a reached 254
	 * also ends up as 255. Coordinates are stored as shorts, so width and height must fit in a
	 * short.
	 */
	public static void floodRegion(byte[] a, int width, int height, int boundary, int maxRegionColor) {
		int debugFlag = GeometryDataObject.flag;
		int last = width * height;
		int limitW = width - 1;
		int limitH = height - 1;
		// Each pixel is marked before it is pushed and is never pushed twice. The stack therefore
		// never needs more than width*height slots.
		short[] stkX = new short[last];
		short[] stkY = new short[last];
		int stkPos = 0;

		// seed with every pixel at or below the boundary value; bit 0 marks visited pixels
		for (int y = 0; y < height; y = (short) (y + 1)) {
			// Every pixel passes through this loop once. Pixels above the boundary get bit 0
			// cleared, so the flood below can treat a set bit as visited. Clearing lowers an odd
			// value by one.
			for (short x = 0; x < width; x++) {
				int indx = y * width + x;
				if ((a[indx] & 0xFF) <= boundary) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = x;
					stkY[stkPos] = (short) y;
					stkPos++;
					if (debugFlag != 0)
						a[indx] = (byte) (a[indx] & 0xFE);
				} else {
					a[indx] = (byte) (a[indx] & 0xFE);
				}
			}
		}

		// grow the region into all 8 neighbours up to maxRegionColor
		while (stkPos > 0) {
			// The stack is processed depth-first. Each popped pixel tries its eight neighbours,
			// skipping those off the image edges.
			stkPos--;
			short sx = stkX[stkPos];
			short sy = stkY[stkPos];
			int indx;
			int sv;

			if (sy > 0 && sx > 0) {
				indx = (sy - 1) * width + (sx - 1);
				sv = a[indx] & 0xFF;
				// A neighbour joins only if it is unvisited (bit 0 clear) and at or below
				// maxRegionColor. It is marked at once so later pops do not push it again.
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx - 1);
					stkY[stkPos] = (short) (sy - 1);
					stkPos++;
				}
			}

			if (sy > 0) {
				indx = (sy - 1) * width + sx;
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = sx;
					stkY[stkPos] = (short) (sy - 1);
					stkPos++;
				}
			}

			if (sy > 0 && sx < limitW) {
				indx = (sy - 1) * width + (sx + 1);
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx + 1);
					stkY[stkPos] = (short) (sy - 1);
					stkPos++;
				}
			}

			if (sx > 0) {
				indx = sy * width + (sx - 1);
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx - 1);
					stkY[stkPos] = sy;
					stkPos++;
				}
			}

			if (sx < limitW) {
				indx = sy * width + (sx + 1);
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx + 1);
					stkY[stkPos] = sy;
					stkPos++;
				}
			}

			if (sy < limitH && sx > 0) {
				indx = (sy + 1) * width + (sx - 1);
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx - 1);
					stkY[stkPos] = (short) (sy + 1);
					stkPos++;
				}
			}

			if (sy < limitH) {
				indx = (sy + 1) * width + sx;
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = sx;
					stkY[stkPos] = (short) (sy + 1);
					stkPos++;
				}
			}

			if (sy < limitH && sx < limitW) {
				indx = (sy + 1) * width + (sx + 1);
				sv = a[indx] & 0xFF;
				if ((sv & 1) == 0 && sv <= maxRegionColor) {
					a[indx] = (byte) (a[indx] | 1);
					stkX[stkPos] = (short) (sx + 1);
					stkY[stkPos] = (short) (sy + 1);
					stkPos++;
				}
			}
		}

		// everything not reached becomes 255
		for (int indx = 0; indx < last; indx++) {
			// Any entry with bit 0 still clear was neither seeded nor reached.
			if ((a[indx] & 1) == 0) {
				a[indx] = (byte) 255;
			}
		}
	}

	/**
	 * Builds one ARGB colour per mask entry. Mask value 255 gives transparent white. Other entries
	 * start from white and move along the direction of the pixel's offset from refColor, by a
	 * distance of (255 - mask) * shade, with each channel clamped to 0..255 and alpha 255.
	 */
	public static int[] colorizeByMask(byte[] mask, int[] clrs, int[] refColor, float shade) {
		int maxR = 255;
		int len = mask.length;
		int[] dest = new int[len];
		int r = refColor[0];
		int g = refColor[1];
		int b = refColor[2];
		int maxColor = 255;
		int alphaOn = 0xFF000000;
		int alphaOff = 0xFFFFFF;
		int c, mk, ra, ga, ba, v, zr, act;
		
		for (int y = 0; y < len; y++) {
			// Masking with 0xFF turns a byte of -1 into 255.
			mk = (int) (mask[y] & 0xFF);
			if (mk == 255) {
				dest[y] = alphaOff;
				continue;
			}
			c = clrs[y];

			ra = (c & 0xFF0000) >> 16;
			ga = (c & 0xFF00) >> 8;
			ba = (c & 0xFF);

			// ra, ga and ba become the signed offset from the reference colour.
			ra -= r;
			ga -= g;
			ba -= b;

			int shiftedR = (maxColor + ra);
			int shiftedG = (maxColor + ga);
			int shiftedB = (maxColor + ba);

			// The length is floored at 1, so a pixel equal to refColor does not divide by zero and
			// stays white.
			v = (int) FloatMath.sqrt(ra * ra + ga * ga + ba * ba);
			v = FloatMath.max(v, 1);

			// For example, mask 0 with shade 0.5 gives act = 127.
			act = (int) ((maxColor - mk) * shade);

			// Worked example with ref (100,100,100), pixel (60,100,100), mask 0 and shade 0.5: ra
			// = -40, v = 40, act = 127. Red becomes 255 + (-40*127/40) = 128, while green and blue
			// stay 255, giving 0xFF80FFFF. Integer division truncates toward zero.
			zr = alphaOn +
					(FloatMath.max(0, FloatMath.min(maxR, maxColor + ra * act / v)) << 16) +
					(FloatMath.max(0, FloatMath.min(maxR, maxColor + ga * act / v)) << 8) +
					FloatMath.max(0, FloatMath.min(maxR, maxColor + ba * act / v));
			dest[y] = zr;
		}

		return dest;
	}
	
	/**
	 * Returns a copy of clrs where every entry with mask value 255 is replaced by transparent
	 * white.
	 */
	public static int[] maskWhite(byte[] mask, int[] clrs) {
		int plus = GeometryDataObject.flag;
		int len = mask.length;
		int[] dest = new int[len];
		int alphaOff = 16777215;

		int y = 0;

		if (y < len) {
			do {
				if ((int) (mask[y] & 0xFF) == 255) {
					dest[y] = alphaOff;
					if (plus != 0)
						dest[y] = clrs[y];
				} else
					dest[y] = clrs[y];

				y++;
			} while (y < len);
		}

		return dest;
	}

	/**
	 * results[0..2] are the mean red, green and blue over pixels whose mask is 255. results[3] is
	 * the mean of 255 - mask over the other pixels. At least one mask entry must be 255, because
	 * the long divisions throw ArithmeticException when count is 0.
	 */
	public static int[] averageColor(byte[] mask, int[] clrs) {
		int plus = GeometryDataObject.flag;
		int len = mask.length;
		int[] results = new int[4];
		long ra = 0, ga = 0, ba = 0, c;
		int count = 0, shadeCount = 0, cm;
		long sum = 0;

		int y = 0;

		if (y < len) {
			do {
				cm = (int) (mask[y] & 0xFF);
				// Only mask value 255 contributes colour; the other entries contribute to the
				// shade average.
				if (cm == 255) {
					c = clrs[y];

					ra += ((c & 0xFF0000) >> 16);
					ga += ((c & 0xFF00) >> 8);
					ba += (c & 0xFF);
					count++;

					if (plus != 0) {
						sum += (255 - cm);
						shadeCount++;
					}
				} else {
					sum += (255 - cm);
					shadeCount++;
				}

				y++;
			} while (y < len);
		}

		// Long division truncates. For example, red totals of 10, 11 and 11 give 10.
		results[0] = (int) (ra / count);
		results[1] = (int) (ga / count);
		results[2] = (int) (ba / count);

		// With no shaded entries, the raw sum is returned in place of an average.
		if (shadeCount == 0) {
			Logger.log(decodeString(""));
			results[3] = (int) sum;
			return results;
		}

		results[3] = (int) (sum / shadeCount);

		return results;
	}
	
	/**
	 * Returns the mean red, green and blue in results[0..2]; results[3] stays 0. An empty array
	 * makes the divisions throw ArithmeticException.
	 */
	public static int[] averageRgb(int[] rgb) {
		int len = rgb.length;
		int[] results = new int[4];
		long ra = 0, ga = 0, ba = 0;
		int c;
		int count = 0;
		long sum = 0;

		int y = 0;

		if (y < len) {
			do {
				c = rgb[y];

				ra += ((c & 0xFF0000) >> 16);
				ga += ((c & 0xFF00) >> 8);
				ba += (c & 0xFF);

				y++;
			} while (y < len);
		}

		results[0] = (int) (ra / len);
		results[1] = (int) (ga / len);
		results[2] = (int) (ba / len);

		return results;
	}

	/**
	 * Rates how close each pixel's colour is to the direction of uiColor. The result in shade is
	 * 255 on that line and drops by percentOffEdge per unit of perpendicular distance, measured on
	 * a 0..255 scale. w*h entries are processed.
	 */
	public static void shadeToBytes(int[] orig, int w, int h, byte[] shade, int[] uiColor, float percentOffEdge) {
		float r = uiColor[0]/255.0f;
		float g = uiColor[1]/255.0f;
		float b = uiColor[2]/255.0f;
		// Normalising the reference makes the dot product below the length of the pixel's
		// projection onto it.
		float vmax = FloatMath.sqrt((r)*(r)+(g)*(g)+(b)*(b));
		
		r/=vmax;
		g/=vmax;
		b/=vmax;
		
		int z = w*h;
		for (int i = 0; i < z; i++) {
			int c = orig[i];
			float rp = ((c & 0xFF0000) >> 16)/255.0f;
			float gp = ((c & 0xFF00) >> 8)/255.0f;
			float bp = ((c & 0xFF))/255.0f;
			
			// tmin is how far along the reference direction the pixel lies.
			float tmin = r*rp + g*gp + b*bp;

			// distance between the pixel colour and its projection on the reference colour direction
			float vrs = FloatMath.sqrt(FloatMath.square(r * tmin - rp) + FloatMath.square(g * tmin - gp)
					+ FloatMath.square(b * tmin - bp)) * 255.0f;

			// For example, reference red (1,0,0) and pixel yellow (1,1,0) give tmin = 1 and vrs =
			// 255. With percentOffEdge 0.5 the value is 256 - 127.5, stored as 128. A pixel
			// exactly on the line gives 256, which is capped at 255.
			shade[i] = (byte) (int) FloatMath.min(255.0f, 256.0f - percentOffEdge * vrs);
		}
	}

	public static void shadeToBytesBlend(int[] orig, int w, int h, byte[] shade, int[] uiColor, float percentOffEdge) {
		float r = uiColor[0]/255.0f;
		float g = uiColor[1]/255.0f;
		float b = uiColor[2]/255.0f;
		// The grey level is taken before normalisation, so it reflects the real brightness of
		// uiColor.
		float lGrey = (r + g + b)/3.0f;
		float vmax = FloatMath.sqrt((r)*(r)+(g)*(g)+(b)*(b));
		
		r/=vmax;
		g/=vmax;
		b/=vmax;
		
		int z = w*h;
		for (int i = 0; i < z; i++) {
			int c = orig[i];
			float rp = ((c & 0xFF0000) >> 16)/255.0f;
			float gp = ((c & 0xFF00) >> 8)/255.0f;
			float bp = ((c & 0xFF))/255.0f;
			
			float tmin = r*rp + g*gp + b*bp;

			// distance between the pixel colour and its projection on the reference colour direction
			float vrs = FloatMath.sqrt(FloatMath.square(r * tmin - rp) + FloatMath.square(g * tmin - gp)
					+ FloatMath.square(b * tmin - bp)) * 255.0f;

			// pixels darker than the reference grey get less shade
			float blendVal = FloatMath.max(0.0f, 1.0f - FloatMath.max(0.0f, lGrey - (rp + gp + bp) / 3.0f));

			// For example, red (255,0,0) has grey 1/3, so a black pixel gets blendVal 2/3 and two
			// thirds of the plain shade.
			shade[i] = (byte) (int) FloatMath.min(255.0f, (256.0f - percentOffEdge * vrs) * blendVal);
		}
	}

	/**
	 * Keeps alpha only where the mask byte is 255. Every other pixel gets alpha 0 with its RGB
	 * unchanged.
	 */
	public void applyMask(byte[] contriMask) {
		int len = width*height;
		int y = 0;
		
		if (y < len) {
			do {
				// A byte of -1 is 255 read unsigned.
				if (contriMask[y] != -1) {
					pixels[y] = pixels[y] & 0xFFFFFF;
				}
				y++;
			} while (y < len);
		}
	}
	
	/**
	 * Returns true on the first pixel with alpha 0; only the first width*height entries are
	 * checked.
	 */
	public boolean hasFullyTransparentPixel() {
		int len = width*height;
		int y = 0;
		int c = 0;
		if (y < len) {
			do {
				c = pixels[y];
				if ((c & 0xFF000000) == 0)
					return true;
				
				y++;
			} while (y < len);
		}
		
		return false;
	}

	/**
	 * Works in place: entries of blur at or above bias become 255, and the rest stay as they are.
	 */
	public static void thresholdBytes(byte[] blur, byte[] dest, int bias) {
		int x = blur.length;
		int y = 0;

		if (y < x) {
			do {
				if ((blur[y] & 0xFF) >= bias) {
					blur[y] = (byte) 255;
				}
				y++;
			} while (y < x);
		}
	}

	/**
	 * Turns opaque white (-1, that is 0xFFFFFFFF) into transparent white. Other pixels keep their
	 * alpha.
	 */
	public void restoreWhitePixels() {
		int total = this.width * this.height;
		int i = 0;

		if (i < total) {
			do {
				if (this.pixels[i] == -1) {
					this.pixels[i] = 0x00FFFFFF;
				}

				i++;
			} while (i < total);
		}
	}

	/**
	 * Multiplies two byte maps on a 0..255 scale as ((b+1)*(m+1) >> 8) - 1, floored at 0. For
	 * example, 255 and 255 give 255, 128 and 255 give 128, and 0 and 0 give 0.
	 */
	public static void multiplyBytes(byte[] blur, byte[] mask, byte[] dest) {
		int x = blur.length;
		int y = 0;
		if (y < x) {
			do {

				dest[y] = (byte) (FloatMath.max(0, (((0xFF & (blur[y])) + 1) * ((0xFF & (mask[y])) + 1) >> 8) - 1) & 0xFF);

				y++;
			} while (y < x);
		}
	}

	/**
	 * Counts byte values in reverse order, so bin 0 counts 255s and bin 255 counts zeros. Index
	 * 255 must exist, so max - min has to be at least 255.
	 */
	public static int[] histogram(byte[] array, int min, int max) {
		int[] results = new int[max - min + 1];
		int len = array.length;
		int i = 0;

		if (i < len) {
			do {
				results[255 - (array[i] & 0xFF)]++;
				i++;
			} while (i < len);
		}

		return results;
	}
	
	/**
	 * Returns the first bin at which the running total exceeds total*bias, or the last bin if none
	 * does. For example, [5,3,2] with bias 0.5 gives a threshold of 5 and returns index 1, where
	 * the total reaches 8.
	 */
	public static int percentileIndex(int[] histogram, float bias) {
		int count = 0;
		int size = histogram.length;

		int idx = 0;
		if (idx < size) {
			do {
				count += histogram[idx++];
			} while (idx < size);
		}

		// The cast truncates, so the threshold is never above total*bias.
		int threshold = (int) (count * bias);
		int end = size - 1;
		count = 0;
		idx = 0;
		if (idx < size) {
			do {
				count += histogram[idx];
				if (count > threshold) {
					end = idx;
					break;
				}
				idx++;
			} while (idx < size);
		}
		return end;
	}

	/**
	 * Divides each entry by its own index and rounds the result.
	 */
	public static void normalizeCounts(int[] a) {
	    int size = a.length;
		int i = 0;
		if (i < size) {
			do {
				a[i] = (int) FloatMath.round(a[i] / (float) i);
				i++;
			} while (i < size);
		}
	}
	
	/**
	 * Smooths a w by h byte map in place. First it builds 3-pixel block averages and replaces in
	 * with each pixel's distance from its block average. Then it mixes and spreads blocks of size
	 * scale back into in and diffuses in row by row. The order matters, because blockMaskBlend
	 * rewrites in before the scale pass reads it.
	 */
	public static void denoise(byte[] in, int w, int h, float gamma, int scale) {
		int bs = 3;
		// The block grid is rounded up. For example, w = 10 gives 4 block columns, the last one
		// covering a single pixel.
		int dw = (int) Math.ceil((float) w / bs);
		int dh = (int) Math.ceil((float) h / bs);
		byte[] blur = new byte[dw * dh];
		Dither.blockAverage(in, w, blur, dw, 0, 0, w - 1, h - 1, 0, 0, dw - 1, dh - 1, 0, 1, bs);
		float[] err = new float[in.length];
		// err is sized for the full image and reused by the final diffuseRows call.
		Dither.diffuseRows(blur, dw, dh, gamma * bs, err);
		byte[] dst = new byte[in.length];
		// dst only receives the blended result, which blockMaskBlend then copies back into in.
		blockMaskBlend(in, w, h, blur, dw, dh, bs, dst);
		int bs2 = scale;
		int dw2 = (int) Math.ceil((float) w / bs2);
		int dh2 = (int) Math.ceil((float) h / bs2);
		// The second pass reuses blur with a grid of ceil(w/scale) by ceil(h/scale) blocks.
		Dither.blockMix(in, w, blur, dw2, 0, 0, w - 1, h - 1, 0, 0, dw2 - 1, dh2 - 1, 0, 1, bs2);
		Dither.blockSpread(blur, dw2, in, w, 0, 0, dw2 - 1, dh2 - 1, 0, 0, w - 1, h - 1, 0, 1, bs2);
		Dither.diffuseRows(in, w, h, gamma, err);
	}
	
	/**
	 * For each pixel, takes a centre-weighted mean of the pixel and its four neighbours: (2*s + up
	 * + down + left + right) / 6. out gets the absolute difference between that mean and the
	 * pixel's block value in map. out is then copied over in, so in is the result on return.
	 */
	public static void blockMaskBlend(byte[] in, int w, int h, byte[] map, int dw, int dh, int cs, byte[] out) {
		int spos = 0;
		int dpos = 0;

		for (int y = 0; y < h; y++) {
			// dsum is the start of the block row in map for image row y.
			int dsum = (y / cs) * dw;
			for (int x = 0; x < w; x++) {
				int bx = x / cs;
				int s = in[spos] & 255;
				// Where a neighbour is not taken under these conditions, the centre value stands
				// in for it.
				int bw = (y > 0) ? (in[spos - w] & 255) : s;
				int sw = (y < h - 1) ? (in[spos + w] & 255) : s;
				int wn = (x > 1) ? (in[spos - 1] & 255) : s;
				int e = (x < w - 1) ? (in[spos + 1] & 255) : s;
				// For example, s = 100 with neighbours 90, 110, 100 and 100 gives (200 + 400) / 6
				// = 100; a block value of 80 then gives 20.
				int nn = (s * 2 + bw + sw + wn + e) / 6;
				int d = FloatMath.abs(nn - (map[bx + dsum] & 255));
				out[dpos++] = (byte) (FloatMath.min(d, 255) & 0xFF);
				spos++;
			}
		}
		System.arraycopy(out, 0, in, 0, w * h);
	}

	/**
	 * Writes into sh one colour per pixel of this. Pixels whose shade byte is below maxNice become
	 * transparent white. The rest become this colour divided channel by channel by b's colour,
	 * scaled to 255 and made opaque. this, b and sh must all hold width*height pixels.
	 */
	public void applyShade(PixelBitmap b, byte[] shades, PixelBitmap sh, int maxNice) {
		int len = this.width * this.height;
		int[] op = this.getPixels();
		int[] oTerra = b.getPixels();
		int[] sTerra = sh.getPixels();
		
		int u = 0;

		if (u < len) {
			do {
				int c = op[u];

				int r = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int bv = (c & 0xFF);

				int ti = oTerra[u];
				int tr = (ti & 0xFF0000) >> 16;
				int tg = (ti & 0xFF00) >> 8;
				int tb = (ti & 0xFF);
				int clr = 16777215;
				
				// Masking reads the shade byte as 0..255.
				if ((shades[u] & 0xFF) < maxNice) {
					c = clr;
				}
				else {
					
					int mx = FloatMath.max(tr, 1);
					int my = FloatMath.max(tg, 1);
					int mz = FloatMath.max(tb, 1);
					
	            	// Divisors are floored at 1 to avoid division by zero. For example, r = 100
	            	// over tr = 200 gives 127. A channel brighter than b's is capped at 255.
	            	int nr = FloatMath.min(255, r * 255/mx);
	            	int ng = FloatMath.min(255, g * 255/my);
	            	int nb = FloatMath.min(255, bv * 255/mz);
	            	
	            	nr=FloatMath.max(0, nr);
	            	ng=FloatMath.max(0, ng);
	            	nb=FloatMath.max(0, nb);
	            	
					c = 0xFF000000 + 
										(nr << 16) +
										(ng << 8) +
										(nb);

	        	}

				sTerra[u] = c;
				u++;
			} while (u < len);
		}

	}

	/**
	 * Same selection and channel ratio as applyShade. The darkness of each ratio (255 minus it) is
	 * then scaled by shadeCorrection over the local blurred value, inverted back and passed
	 * through a gamma table. shadeCorrection must be non-negative, which keeps the table indices
	 * in 0..255.
	 */
	public void applyShadeGamma(PixelBitmap b, byte[] shades, PixelBitmap sh, int maxNice, byte[] blurred, float shadeCorrection, float gamma) {
		int len = this.width * this.height;
		int[] op = this.getPixels();
		int[] oTerra = b.getPixels();
		int[] sTerra = sh.getPixels();
		
		// The table is rebuilt on every call and left in gammaTable afterwards.
		initGammaTable(gamma);
		
		int u = 0;

		if (u < len) {
			do {
				int c = op[u];

				int r = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int bv = (c & 0xFF);

				int ti = oTerra[u];
				int tr = (ti & 0xFF0000) >> 16;
				int tg = (ti & 0xFF00) >> 8;
				int tb = (ti & 0xFF);
				int clr = 16777215;
				
				if ((shades[u] & 0xFF) < maxNice) {
					c = clr;
				}
				else {
					
					// The blurred value is floored at 2, so dark areas cannot make the factor
					// unbounded.
					float shade = shadeCorrection/FloatMath.max(2.0f, (blurred[u]&0xFF));
					
	            	float nr = FloatMath.max(0.0f, FloatMath.min(255.0f, r * 255.0f/FloatMath.max(tr, 1.0f)));
	            	float ng = FloatMath.max(0.0f, FloatMath.min(255.0f, g * 255.0f/FloatMath.max(tg, 1.0f)));
	            	float nb = FloatMath.max(0.0f, FloatMath.min(255.0f, bv * 255.0f/FloatMath.max(tb, 1.0f)));
	            	
	            	// Worked example: ratio 200, blurred 50 and shadeCorrection 100 give shade 2
	            	// and dR = 2*55 = 110. After the cap and inversion this becomes 145, which
	            	// then goes through gammaTable.
	            	int dR = (int)(shade*(255-nr));
	            	int dG = (int)(shade*(255-ng));
	            	int dB = (int)(shade*(255-nb));
	            	
	            	dR = FloatMath.min(255, dR);
	            	dG = FloatMath.min(255, dG);
	            	dB = FloatMath.min(255, dB);

	            	dR = 255-dR;
	            	dG = 255-dG;
	            	dB = 255-dB;
	            	
	            	dR = gammaTable[dR];
	            	dG = gammaTable[dG];
	            	dB = gammaTable[dB];
	        	
					c = 0xFF000000 + 
										(dR << 16) + 
										(dG << 8) + 
										(dB);

	        	}

				sTerra[u] = c;
				u++;
			} while (u < len);
		}

	}

	public static void scaleBytes(byte[] scale, byte[] src, int sh, byte[] dst) {
		int x = scale.length;
		int y = 0;
		if (y < x) {
			do {
				// dst is the larger of the scale byte and sh times the inverse of src, capped at
				// 255. For example, scale 40, src 250 and sh 4 give max(40, 20) = 40.
				dst[y] = (byte) FloatMath.max(scale[y] & 0xFF, FloatMath.min(255, sh * (255 - (src[y] & 0xFF))));
				y++;
			} while (y < x);
		}
	}
	/**
	 * When true, detectPalette logs its merged colours, chosen indices and error figures.
	 */
	public static boolean verbose = false;
	/**
	 * detectPalette returns true when its mean separation error exceeds this value.
	 */
	public static float cutoff = 5f;
	/**
	 * detectPalette stores here the colour list and counts from its last merge.
	 */
	public static int[] cachedLabels;
	public static int[] cachedCounts;
	public static int unsetValue = -1;

	/**
	 * Copies this bitmap's pixels into pazl and merges them with MergeStats. It then picks the
	 * five merged colours with the highest count times luminance and measures each one's RMS
	 * channel error. The mean separation of the first four, relative to that error, is compared
	 * against cutoff. The best colour's luminance and chroma are always written into
	 * terrainFeature, whatever the result.
	 */
	public boolean detectPalette(PixelBitmap pazl, float[] terrainFeature) {
	    Logger.log(decodeString(""));
		int[] piece = pazl.getPixels();
		// pazl must hold at least as many pixels as this bitmap, since its array is overwritten
		// and then handed to the merge.
		System.arraycopy(pixels, 0, piece, 0, pixels.length);
		// After this call, result[u] is used as a colour and MergeStats.counts[u] as its weight.
		// piece[p] is later compared with indices into result.
		int[] result = MergeStats.merge(piece, 20, true);
		int[] counts = MergeStats.counts;
		
		cachedLabels = result;
		cachedCounts = counts;
		
		int len = result.length;
		int pxLen = this.width*this.height;
		
		// fbests starts at zero, so a colour with score 0 never enters the list. If fewer than
		// five scores are positive, the remaining matches stay 0 and point at result[0].
		int bests = 5;
		
		float[] fbests = new float[bests];
		int[] matches = new int[bests];
		
		int[] closeR1 = new int[bests];
		int[] closeG1= new int[bests];
		int[] closeB1 = new int[bests];
		
		float[] errors1 = new float[bests];
		float[] errors2= new float[bests];
		float[] errors3 = new float[bests];

		float errorSum = 0;
		float errorsN = 0;

		// keep the five colours with the highest count times luminance, best first
		for (int u = 0; u < len; u++) {
			int weight = counts[u];
			int c = result[u];
			float score = weight * (0.299f * ((c & 0xFF0000) >> 16) + 0.585f * ((c & 0xFF00) >> 8)
					+ 0.115f * (c & 0xFF));
			// This is an insertion into a list sorted high to low. Equal scores do not displace an
			// earlier entry.
			for (int j = 0; j < bests; j++) {
				if (score > fbests[j]) {
					for (int cc = bests - 1; cc > j; cc--) {
						fbests[cc] = fbests[cc - 1];
						matches[cc] = matches[cc - 1];
					}
					fbests[j] = score;
					matches[j] = u;
					break;
				}
			}
		}

		for (int u = 0; u < bests; u++) {
			int c = result[matches[u]];
			closeR1[u] = (c & 0xFF0000) >> 16;
			closeG1[u] = (c & 0xFF00) >> 8;
			closeB1[u] = (c & 0xFF);
		}

		// accumulate squared channel errors of the pixels belonging to each chosen colour
		for (int p = 0; p < pxLen; p++) {
			// Each pixel is charged to the first chosen index its label matches, if any.
			int label = piece[p];
			for (int m = 0; m < bests; m++) {
				if (label == matches[m]) {
					int c = pixels[p];
					int ra = (c & 0xFF0000) >> 16;
					int ga = (c & 0xFF00) >> 8;
					int ba = (c & 0xFF);
					errors1[m] += FloatMath.square((float) (ra - closeR1[m]));
					errors2[m] += FloatMath.square((float) (ga - closeG1[m]));
					errors3[m] += FloatMath.square((float) (ba - closeB1[m]));
					break;
				}
			}
		}

		for (int u = 0; u < bests; u++) {
			// A zero count would divide by zero, so those errors are left as plain sums.
			if (counts[matches[u]] != 0) {
				errors1[u] /= (float) counts[matches[u]];
				errors1[u] = FloatMath.sqrt(errors1[u]);
				errors2[u] /= (float) counts[matches[u]];
				errors2[u] = FloatMath.sqrt(errors2[u]);
				errors3[u] /= (float) counts[matches[u]];
				errors3[u] = FloatMath.sqrt(errors3[u]);
			}
		}

		if (verbose) {
			logPixels(result, counts);
			Logger.log(decodeString(""));
			SignalOps.printInts(matches);
			Logger.log(decodeString(""));
			SignalOps.printFloats(fbests);
			Logger.log(decodeString(""));
			SignalOps.printInts(closeR1);
			SignalOps.printInts(closeG1);
			SignalOps.printInts(closeB1);
			Logger.log(decodeString(""));
			SignalOps.printFloats(errors1);
			SignalOps.printFloats(errors2);
			SignalOps.printFloats(errors3);
		}

		// compare neighbouring colour choices relative to their spread
		for (int ll = 0; ll < 3; ll++) {
			// Compares pairs (0,1), (1,2) and (2,3); the fifth choice only affects logging. For
			// example, a red gap of 30 with RMS errors 5 and 5 contributes 30/10 = 3.
			int diffR = FloatMath.abs(closeR1[ll] - closeR1[ll + 1]);
			errorSum = errorSum + diffR / FloatMath.max(1.0f, FloatMath.abs(errors1[ll] + errors1[ll + 1]))
					+ FloatMath.abs(closeG1[ll] - closeG1[ll + 1])
					/ FloatMath.max(1.0f, FloatMath.abs(errors2[ll] + errors2[ll + 1]))
					+ FloatMath.abs(closeB1[ll] - closeB1[ll + 1])
					/ FloatMath.max(1.0f, FloatMath.abs(errors3[ll] + errors3[ll + 1]));
			errorsN += 3.0f;
		}

		// Three pairs times three channels make errorsN equal to 9.
		float error = errorSum / errorsN;
		Logger.log(new StringBuffer(decodeString("")).append(error).toString());

		int tR1 = closeR1[0];
		int tG1 = closeG1[0];
		int tB1 = closeB1[0];
		float yValue = 0.299f * tR1 + 0.585f * tG1 + 0.115f * tB1;
		float uValue = tR1 * (-0.17f) + tG1 * (-0.34f) + tB1 * 0.507f;
		float vValue = tR1 * 0.51f + tG1 * (-0.43f) + tB1 * (-0.08f);
		Logger.log(new StringBuffer(decodeString("")).append(yValue).append(decodeString("")).append(uValue)
				.append(decodeString("")).append(vValue).append("").toString());

		// Same luminance and chroma formulas as applyColorFilter, which reads these three values
		// back.
		terrainFeature[0] = yValue;
		terrainFeature[1] = uValue;
		terrainFeature[2] = vValue;

		if (error > cutoff) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a 256-bin histogram of rounded luminance. The weights sum to 0.999, so white gives
	 * 254.745, which rounds to 255 and stays in range.
	 */
	public int[] luminanceHistogram() {
	    int total = this.width * this.height;
	    int[] hist = new int[256];
	    int idx = 0;
		
		if (idx < total) {
			int[] src = this.pixels;
			do {
				int c = src[idx];
				int r = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int b = (c & 0xFF);
		        float y = 0.299f * r + 0.585f * g + 0.115f * b;
				hist[(int)FloatMath.round(y)]++;
				idx++;
			} while (idx < total);
		}
		return hist;
	}
	
	/**
	 * Reports whether the histogram is heavy at both ends and sparse in between. altMin receives
	 * the lower split sr and the upper split er. The upper split is found by searching the
	 * reversed histogram and mapping the index back with 255 - index. er must exceed sr + 1, or
	 * the middle average divides by zero.
	 */
	public static boolean isTwoToneImage(int[] hist, int[] altMin) {

		int[] mm = new int[2];
		int sr = SignalOps.findWeightedPeak(hist, 0, 128, 0.5f);
		int er = 255 - SignalOps.findWeightedPeak(SignalOps.reverse(hist), 0, 128, 0.2f);
		altMin[0] = sr;
		altMin[1] = er;

		int mlgo = SignalOps.sumInts(hist, 0, sr);
		// a is the mean bin count from 0 to sr inclusive, hence the sr + 1 divisor.
		int a = mlgo / (sr + 1);

		int mgo = SignalOps.sumInts(hist, sr + 1, er - 1);
		int b = mgo / (er - sr - 1);

		// peak is the second value returned by findMinMaxIndicesRange over the middle band.
		int peak = SignalOps.findMinMaxIndicesRange(hist, sr + 1, er - 1, mm)[1];

		int dgo = SignalOps.sumInts(hist, er, 255);
		int c = dgo / (255 - er + 1);

		Logger.log(new StringBuffer(decodeString("")).append(sr).append(decodeString("")).append(mlgo)
				.append(decodeString("")).append(a).toString());
		Logger.log(new StringBuffer(decodeString("")).append(mgo).append(decodeString("")).append(b)
				.append(decodeString("")).append(peak).toString());
		Logger.log(new StringBuffer(decodeString("")).append(er).append(decodeString("")).append(dgo)
				.append(decodeString("")).append(c).toString());
		
		// Both end averages must exceed twice the middle average and twice peak.
		if (a > 2 * b && a > 2 * peak && c > 2 * b && c > 2 * peak)
			return true;
		
		return false;
	}
	
	
	/**
	 * Returns truncated luminance as one byte per pixel. Values from 128 up are stored as negative
	 * bytes, so readers mask with 0xFF. The largest possible value is 254.
	 */
	public byte[] getLuminanceBytes() {
		int w = this.width * this.height;
		byte[] a = new byte[w];
		int y = 0;

		if (y < w) {
			do {
				int c = pixels[y];
				int r = (c & 0xFF0000) >> 16;
				int g = (c & 0xFF00) >> 8;
				int b = (c & 0xFF);
				float o = 0.299f * r + 0.585f * g + 0.115f * b;
				a[y] = (byte) o;
				y++;
			} while (y < w);
		}
		return a;
	}
	/**
	 * Filled by initGammaTable and read by applyShadeGamma. It is not transient, so it is
	 * serialized with the pixels.
	 */
	public int[] gammaTable;
	
	public void initGammaTable(float gamma) {
		gammaTable = new int[256];
		fillGamma(gamma, gammaTable);
	}
	
	/**
	 * Writes round(255 * (i/255)^gamma) for i from 0 to 255. For example, gamma 2 maps 128 to 64.
	 * With a positive gamma, 0 maps to 0 and 255 maps to 255. a needs at least 256 entries.
	 */
	public static void fillGamma(float gamma, int[] a) {
		int len = 256;
		int y = 0;

		if (y < len) {
			do {
				float e = y / 255.0f;
				float c = FloatMath.pow(e, gamma);
				int c2 = (int)FloatMath.round(255 * c);
				a[y] = c2;
				y++;
			} while (y < len);
		}
	}

	// XOR-decodes an embedded string constant.
	private static String decodeString(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		int i = 0;
		do {
			int key;
			// The key repeats every five characters. Since XOR undoes itself, applying the routine
			// twice returns the input.
			switch (i % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 77;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < length);
		return new String(cs);
	}
}
