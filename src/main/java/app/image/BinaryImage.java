package app.image;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

import jigl.image.Image;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * Implementation of binary image class.  This is an image
 * wrapping an array of byte pixels, each representing a
 * binary image pixel: 0=background, 1=foreground.
 * It also contains routines for manipulating binary images.
 *
 */
public class BinaryImage implements Image, Serializable {

  /** Drops the cached image source. */
  public void clearSource() {
    this.source = null;
  }

	protected byte[][] pixels;
	protected int width;
	protected int height;
	protected transient MemoryImageSource source=null;

	static final long serialVersionUID = -7117424575391052143L;

  public BinaryImage() {
    width=0;
    height=0;
    pixels=null;
    this.source = null;
  }

	/** Makes a new BinaryImage accepting external array.
	* @param width			width of image
	* @param height			height of image
	* @param pixels			byte array of pixel intensities
	*/
	public BinaryImage(int width, int height, byte[][] pixels) {
		this.width=width;
		this.height=height;
		this.pixels=pixels;
    this.source = null;
	}

	/** Creation of BinaryImage with allocation of array.
	* @param width			width of image
	* @param height			height of image
	*/
	public BinaryImage(int width, int height) 
  {
		this.width=width;
		this.height=height;
		this.pixels=new byte[this.height][this.width];
    this.source = null;
	}


	/** Creates a BinaryImage from a flat byte array.
	 *	This routine considers all non-background pixels foreground.
	 *
	 * @param width	width of image
	 * @param height	height of image
	 * @param data	import image pixels (byte format)
	 */
	public BinaryImage(int width, int height, byte[] data) {
    this(width, height, data, false);
  }

	/** Creates a BinaryImage from a flat byte array with polarity option.
	 *	This routine considers all non-background pixels foreground.
	 *
	 * @param width	width of image
	 * @param height	height of image
	 * @param data	import image pixels (byte format)
   * @param invert true if image is to be considered inverted (black background)
	 */
	public BinaryImage(int width, int height, byte[] data, boolean invert) {
		this.width=width;
		this.height=height;
		int k=0;
    this.source = null;
		this.pixels=new byte[this.height][this.width];
    if (invert) {
      for (int i=0; i<this.height; i++) 
        for (int j=0; j<this.width; j++)
          pixels[i][j] = (data[k++]>0 ? (byte)0 : (byte)1);
    }
    else {
      for (int i=0; i<height; i++) 
        for (int j=0; j<width; j++)
          pixels[i][j] = (data[k++]>0 ? (byte)1 : (byte)0);
    }
    this.source = null;
	}	

	public BinaryImage(int width, int height, byte filler) {
		this.width=width;
		this.height=height;
    this.source = null;
		this.pixels=new byte[this.height][this.width];
    for (int i=0; i<this.height; i++)
      for (int j=0; j<this.width; j++)
        pixels[i][j] = filler;
    this.source = null;
	}	

  /**
   * turn this into an argb array
   *
   * @param invert true if images is inverted (black=min intensity)
   */
  public int[] toArgb(boolean invert) {
    int	MIN_GL = 0, MAX_GL = 1;

    int range = MAX_GL-MIN_GL;
    int[] tmparray = new int[this.width*this.height];
    int k=0;
    int alpha=0xff;
    for (int i=0; i<height; i++)
      for (int j=0; j<width; j++) {

        int gl=(alpha&(int)(255.0/range*((float)(this.pixels[i][j])-MIN_GL)));

        if (invert) gl = (gl>0 ? 0 : 255);
        tmparray[k] = (alpha<<24) | (gl<<16) | (gl<<8) | gl;
        k++;
      }
    return tmparray;
  }

  /**
   * create a MemoryImageSource
   */
  public ImageProducer getJavaImage() {
    if (source!=null) 
      return source;
    else {
      source = new MemoryImageSource(this.width, this.height, 
                                       toArgb(false), 0, this.width);
      return source;
    }
  }

	/** Creates a BinaryImage from a given java Image.
	 *	This routine considers all non-background pixels foreground.
	 *
	 * @param image	java Image to be converted
	 */
	public BinaryImage(java.awt.Image image) {
    this.source = null;

		MediaTracker tracker=new MediaTracker(Bitmap.getComponent());
		tracker.addImage(image, 0);
		try { tracker.waitForID(0); } 
    catch (InterruptedException e) { ; }

		this.width=image.getWidth(DummyObserver.dummy);
		this.height=image.getHeight(DummyObserver.dummy);
		this.pixels=new byte[this.height][this.width];

		int data[]=new int[this.width*this.height];
		PixelGrabber pg= new PixelGrabber(image, 0, 0, 
														 this.width, this.height, 
														 data, 0, this.width);
		try { pg.grabPixels(); } 
    catch (InterruptedException e) { 
			Logger.log(xorDecode(""));
			return;
		}
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			Logger.log(xorDecode(""));
		}
		int k = 0;	
		for (int row=0; row<this.height; row++) 
      for (int col=0; col<this.width; col++) {
        int value=0x00ffffff & data[k++];
        if (value!=0) this.pixels[row][col]=1;
      }

    this.source = null;
	}

  public Image copy() {
    ROI roi = new ROI(0,0,this.width,this.height);
    return copy(roi);
  }

  public Image copy(ROI roi) {
    BinaryImage newbinim = new BinaryImage(roi.X(),roi.Y());
    for (int y=roi.uy(); y<roi.ly(); y++)
      for (int x=roi.ux(); x<roi.lx(); x++)
        newbinim.pixels[y-roi.uy()][x-roi.ux()] = this.pixels[y][x];
    return newbinim;
  }

  /**
   * check if specified value exists in pixel array
   * @param value the intenstiy to check
   * @return true if value exists in array, false if not
   */
  public boolean contains(byte value) {
    for (int row=0; row<height; row++)
      for (int col=0; col<width; col++) 
        if (pixels[row][col]==value) return true;
    return false;
  }


  /**
   * returns bounding box of image
   * (smallest rectangle that contains all pixels with value 0)
   */
  public ROI boundingBox() {
    int box_xmin = width+1;
    int box_ymin = height+1;
    int box_xmax = -1;
    int box_ymax = -1;
    for (int y=0; y<height; y++)
      for (int x=0; x<width; x++) {
        if (pixels[y][x]==0) {
          box_xmin = FloatMath.min(box_xmin, x);
          box_ymin = FloatMath.min(box_ymin, y);
          box_xmax = FloatMath.max(box_xmax, x);
          box_ymax = FloatMath.max(box_ymax, y);
        }
      }
    if (box_xmax<box_xmin || box_ymax<box_ymin) return new ROI(0,0,0,0);
    else return new ROI(box_xmin, box_ymin, box_xmax+1, box_ymax+1);
  }

	final public int X() { return this.width; }
	final public int Y() { return this.height; }
	public byte[][] pixelRows() { return this.pixels; }

	/** return image as a flat array (row major order)
	 * 
	 * @param invert	true if image pixel values are inverted
	 * @return	pixels of image as a flattened byte array
	 */
	public byte[] toFlatArray(boolean invert) {
		byte[] data = new byte[this.width*this.height];
		int k = 0;
    if (invert) {
      for (int row=0; row<this.height; row++)
        for (int col=0; col<this.width; col++)
          data[k++] = (pixels[row][col]==0 ? (byte)1 : (pixels[row][col]==1 ? (byte)0 : pixels[row][col]));
    }
    else {
      for (int row=0; row<this.height; row++)
        for (int col=0; col<this.width; col++)
          data[k++] = pixels[row][col];
    }
		return data;
	}

	final public byte getPixel(int x, int y) { return pixels[y][x]; }

	/** pad image on all sides with uncolored pixels.
	 * @param	padsize		size of padding (in pixels)
	 */	
	public BinaryImage pad(int padsize) { return padWith(padsize,(byte)1); }

	/** pad image on all sides with a pixel value
	 * @param	padsize		size of padding (in pixels)
	 * @param	padwith		value of padding (e.g., 0=background, 1=foreground)
	 */	
	public BinaryImage padWith(int padsize, byte padwith) {
		BinaryImage padded 
			= new BinaryImage(width+2*padsize, height+2*padsize, padwith);
		int r=padsize;
		for (int row=0; row<this.height; row++) {
			int c=padsize;
			for (int col=0; col<this.width; col++) {
				padded.pixels[r][c] = this.pixels[row][col];
				c=c+1;
			}
			r=r+1;
		}
		return padded;
	}


  /** Xor decode various strings; the first character is always processed */
	static private String xorDecode(String s) {
		char[] a=s.toCharArray();
		int len=a.length;
		int i=0;
		do {
			switch (i%5) {
				case 0:a[i]^=113;break;
				case 1:a[i]^=82;break;
				case 2:a[i]^=35;break;
				case 3:a[i]^=61;break;
				default:a[i]^=111;break;
			}
			i++;
		} while (i<len);
		return new String(a);
	}

} // end of class BinaryImage
