/*
 * Holds a grid of 16-bit pixels stored as pixels[row][col], with width and height giving its size.
 * getJavaImage turns the grid into opaque grey ARGB pixels and caches the resulting
 * MemoryImageSource in source. That cache is reused until clearSource is called, so anyone who
 * edits the array from getPixels must clear it before the change shows. The copy methods build new
 * images from all of the grid or part of it.
 */
package app.image;

import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

import jigl.image.Image;
import jigl.image.ROI;

/**
 * Implementation of short image class.  This is an image
 * wrapping an array of short pixels. 
 *
 */
public class ShortImage implements Image {

  public void clearSource() { this.source = null; }

	protected MemoryImageSource source=null;
	protected short[][] pixels;
	protected int width;
	protected int height;

  public ShortImage() {
    width=0;
    height=0;
    pixels=null;
    this.source = null;
  }

	/** ShortImage constructor for allocation of array.
	 * @param width			width of image
	 * @param height			height of image
	 */
	public ShortImage(int width, int height) {
		this.width=width;
		this.height=height;
		this.pixels=new short[this.height][this.width];
    this.source = null;
	}

  public Image copy() {
    ShortImage shortim = new ShortImage(this.width, this.height);
    for (int i=0; i<this.height; i++)
      for (int j=0; j<this.width; j++)
        shortim.pixels[i][j] = this.pixels[i][j];
    return shortim;
  }

	final public int X() { return this.width; }
	final public int Y() { return this.height; }
	public short[][] getPixels() { return this.pixels; }
  /**
   * Takes x first, but the array is indexed row first.
   */
  final public int getPixel(int x, int y) { return this.pixels[y][x]; }

  final public int min() { 
    // On an empty image the loop never runs, so this returns Short.MAX_VALUE, and max returns
    // Short.MIN_VALUE.
    short xmin = java.lang.Short.MAX_VALUE;
    for (int row=0; row<height; row++)
      for (int col=0; col<width; col++) {
        short pixval = this.pixels[row][col];
        if (pixval < xmin) xmin = pixval;
      }
    return xmin;
  }
  final public int max() { 
    short xmax = java.lang.Short.MIN_VALUE;
    for (int row=0; row<height; row++)
      for (int col=0; col<width; col++) {
        short pixval = this.pixels[row][col];
        if (pixval > xmax) xmax = pixval;
      }
    return xmax;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(xorDecode(""));
    sb.append(width);
    sb.append(xorDecode(""));
    sb.append(height);
    return sb.toString();
  }

  /**
   * turn this into an argb array
   */
  public ImageProducer getJavaImage() {
    if (this.source!=null) 
      return this.source;
    int	MIN_GL = min();
    int	MAX_GL = max();
    // When every value already fits 0..255, the range is fixed to 0..255 so grey levels pass
    // through unchanged; otherwise the actual span is stretched to 0..255.
    if (MIN_GL>=0 && MAX_GL<=255) {
      MIN_GL = 0;
      MAX_GL = 255;
    }
    int range = MAX_GL-MIN_GL;
    int[] tmparray = new int[this.width*this.height];
    int k=0;
    int alpha=0xff;
    for (int row=0; row<height; row++)
      for (int col=0; col<width; col++) {
        // Example: with min 100 and max 1100 the range is 1000, and a pixel of 600 gives
        // 255/1000*500 = 127.5, truncated to 127.
        int gl=(alpha&(int)(255.0/range*((float)pixels[row][col]-MIN_GL)));
        tmparray[k] = (alpha<<24) | (gl<<16) | (gl<<8) | gl;
        k++;
      }
    this.source = new MemoryImageSource(this.width, this.height, 
                                       tmparray, 0, width);
    return this.source;
  }


  public Image copy(ROI roi) {
    ShortImage newshortim = new ShortImage(roi.X(),roi.Y());
    // Copies rows uy up to ly and columns ux up to lx, excluding both upper ends, shifted so the
    // region's top-left corner lands at 0,0.
    for (int y=roi.uy(); y<roi.ly(); y++)
      for (int x=roi.ux(); x<roi.lx(); x++)
        newshortim.pixels[y-roi.uy()][x-roi.ux()] = this.pixels[y][x];
    return newshortim;
  }

	/** Xor decode various strings; the first character is always processed */
	static private String xorDecode(String s) {
		char[] a=s.toCharArray();
		int len=a.length;
		int i=0;
		do {
			switch (i%5) {
				case 0:a[i]^=47;break;
				case 1:a[i]^=89;break;
				case 2:a[i]^=60;break;
				case 3:a[i]^=108;break;
				default:a[i]^=75;break;
			}
			i++;
		} while (i<len);
		return new String(a);
	}

} // end of class ShortImage
