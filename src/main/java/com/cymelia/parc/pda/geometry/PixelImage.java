package com.cymelia.parc.pda.geometry;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import app.image.BinaryImage;
import app.image.ShortImage;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * A gray image of short values with a byte transparency mask.
 */
public class PixelImage extends ShortImage 
{
	// ============
	// ---- variables

	// we store transparency in a mask
	protected byte[][] mask;

	// ============
	// ---- constructors

	/**
	 * Constructor
	 */
	public PixelImage()
	{
		super();
		mask = null;
	}

	/**
	 * Constructor
	 */
	public PixelImage(int width, int height)
	{
		super(width, height);
		resetMask();
	}

	/**
	 * Constructor
	 */
	public PixelImage(Image image)
	{
		// load image
		MediaTracker tracker = new MediaTracker(Bitmap.getComponent());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {}
		int w = image.getWidth(DummyObserver.dummy);
		int h = image.getHeight(DummyObserver.dummy);
		this.width = w;
		this.height = h;
		this.pixels = new short[this.height][this.width];
		resetMask();
		loadFromImage(image, 0, 0, w, h);
	}

	// ============
	// ---- methods

	/**
	* Textual description of the object
	*/
	public String toString()
	{
		String result = xorChars("") + width + xorChars("") + height;
		return result;
	}

	/**
	* Reset the transparency mask to make the image opaque
	*/
	protected void resetMask()
	{
			int i=0, j=0;
			mask = new byte[height][width];
			for (i=0; i<height; i++) {
				for (j=0; j<width; j++) {
					mask[i][j] = (byte) -1;
				}
			}
	}

	/**
	* Convert the PixelImage object to a format that
	* will be rendered properly by an ImageProducer
	*/
	public int[] toPixels()
	{
		int i=0, j=0, idx=0;
		int value=0;
		int offset=0, scale=0;
		int[] pix = new int[width * height];
		offset = this.min();
		scale = this.max();
		if (offset >= 0 && scale <= 255) 
		{
			offset = 0;
			scale = 255;
		}
		scale -= offset;
		for (i=0; i<height; i++) {
			for (j=0; j<width; j++) {
				value = (int) (255. / (float) scale * (float) (pixels[i][j]-offset));
				value &= 0xFF;
				pix[idx] = (((int) mask[i][j]) << 24) | (value << 16) | (value << 8) | value;
				idx++;
			}
		}
		return pix;
	}

	/**
	* Load contents from an image and mask
	*/
	public void loadFromImage(Image image, int sx, int sy, int w, int h)
	{
		int i, j, idx;
		int red=0, green=0, blue=0;
		int[] pix;
		double value=0;
		PixelGrabber grabber;
		// grab the image pixels
		pix = new int[w * h];
		grabber = new PixelGrabber(image,sx,sy,w,h,pix, 0, w);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Logger.log( xorChars("") );
			return;
		}
		if ((grabber.status() & ImageObserver.ABORT) != 0) {
			Logger.log( xorChars("") );
			return;
		}
		// convert from rgb to gray
		idx = 0;
		for (i=0; i<height; i++) {
			for (j=0; j<width; j++) {
				red = (0xFF & (pix[idx] >> 16));
				green = (0xFF & (pix[idx] >> 8));
				blue = (0xFF & pix[idx]);
				value = (( red * 0.299) + (green * 0.587) + (blue * 0.114));
				pixels[i][j] = (short) value;
				mask[i][j] = (byte) (0xFF & (pix[idx] >> 24));
				idx++;
			}
		}
	}

	/**
	 * Return a reference to the equivalent image in java format.
	 */
	public ImageProducer getJavaImage()
	{
		if (source != null) return source;
		source = new MemoryImageSource(width, height, toPixels(), 0, width);
		return source;
	}

	/**
	 * Return a copy of the image
	 */
	public jigl.image.Image copy()
	{
		int x=0, y=0;
		PixelImage img = new PixelImage(width, height);
		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				img.pixels[y][x] = this.pixels[y][x];
				img.mask[y][x] = this.mask[y][x];
			}
		}
		return img;
	}

	/**
	 * Return a copy of the image enclosed by a region of interest
	 */
	public jigl.image.Image copy(ROI roi)
	{
		int x=0, y=0;
		PixelImage img = new PixelImage(roi.X(), roi.Y());
		for (y=roi.uy(); y<roi.ly(); y++) {
			for (x=roi.ux(); x<roi.lx(); x++) {
				img.pixels[y-roi.uy()][x-roi.ux()] = this.pixels[y][x];
				img.mask[y-roi.uy()][x-roi.ux()] = this.mask[y][x];
			}
		}
		return img;
	}

	/**
	 * Return true if one of the mask entries has a specified value.
	 */
	public boolean containsValue(int arg_value)
	{
		int   i=0, j=0;
		byte value = (byte) (arg_value & 0xFF);
		for (i=0; i<height; i++) {
			for (j=0; j<width; j++) {
				if (mask[i][j] == value) return true;
			}
		}
		return false;
	}

	/**
	 * Return the mask used for transparency
	 */
	public byte[][] getMask()
	{
		return mask;
	}

	/**
	 * Create a binary image of all the pixels whose mask value is at least the given amount.
	 */
	public BinaryImage threshold(int amount)
	{
		int i, j;
		BinaryImage bim = new BinaryImage(width, height);
		byte[][] bpixels = bim.pixelRows();
		for (i=0; i<height; i++) {
			for (j=0; j<width; j++) {
				int m = mask[i][j] & 0xFF;
				bpixels[i][j] = (byte) (m >= amount ? 1 : 0);
			}
		}
		return bim;
	}

	/**
	 * Return the mask byte at a given pixel location.
	 */
	public byte maskAt(int x, int y)
	{
		return mask[y][x];
	}

	/**
	 * Set the mask to a marker value for all pixels above a threshold.
	 */
	public void markAbove(int threshold, int marker)
	{
		int x=0, y=0;
		byte mask = (byte) (marker & 0xFF);
		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				if (this.getPixel(x, y) > threshold) this.mask[y][x] = mask;
			}
		}
		source = null;
	}

	/**
	 * Set the mask to the given value wherever the submask is zero
	 */
	public void applyMask(byte submask[], int value)
	{
		int x=0, y=0, idx=0;
		byte mask = (byte) (value & 0xFF);
		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				if (submask[idx++] == 0) this.mask[y][x] = mask;
			}
		}
		source = null;
	}

	/**
	 * Return a bounding rectangle enclosing all the masked pixels
	 */
	public ROI boundingRoi()
	{
		int x=0, y=0;
		int left = width+1, right = -1, upper = height+1, lower = -1;
		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				if (mask[y][x] == (byte) 0xFF) {
					left  = FloatMath.min(left,  x);
					right = FloatMath.max(right, x);
					upper = FloatMath.min(upper, y);
					lower = FloatMath.max(lower, y);
				}
			}
		}
		if (right < left || lower < upper) return new ROI(0,0,0,0);
		return new ROI(left, upper, right+1, lower+1);
	}

	// ============
	// ---- private methods

	/**
	 * Decode an obfuscated string.
	 */
	private static String xorChars(String s)
	{
		char c;
		int i, l;
		char[] ba = s.toCharArray();
		l = ba.length;
		for (i=0; i<l; i++) {
			c = ba[i];
			switch (i%5) {
				  case 0 : c^=0x43; break;
				  case 1 : c^=0x78; break;
				  case 2 : c^=0x30; break;
				  case 3 : c^=0x5E; break;
				  default : c^=0x65; break;
			}
			ba[i] = c;
		}
		return new String(ba);
	}
}
