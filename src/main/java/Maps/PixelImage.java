/*
 * Keeps a width-by-height byte raster placed at offsetX, offsetY and converts it on demand to an
 * AWT Image or a Bitmap. toImage renders pixel 1 black and other values white via toArgb and
 * caches the result, and toBitmap wraps that image. invertedBitmap builds a BinaryImage with 1 and
 * non-1 swapped. Both bitmap methods share one bitmap field, and each cache is rebuilt only when
 * its field is null, or for invertedBitmap also when getType() is not 3.
 */
package Maps;

import app.image.BinaryImage;
import com.cymelia.parc.pda.geometry.Bitmap;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

class PixelImage {
    byte[] pixels; // !!! should be width*height in size !!!
    int offsetX, offsetY;
    int width, height;
    Map owner;
    Image image;
    Bitmap bitmap;
    Map mapCache = null;

    ColorModel colorModel = ColorModel.getRGBdefault();
    static Bitmap placeholderBitmap = null;

    PixelImage( Map owner, int offsetX, int offsetY, int width, int height ) {
	this.pixels = new byte[width*height];
	this.offsetX = offsetX;
	this.offsetY = offsetY;
	this.width = width;
	this.height = height;
	this.owner = owner;
    }

    public Image toImage() {
	if ( image == null ) {
	    // The source reads rows of width pixels from index 0, so pixels is row-major with index
	    // y*width + x.
	    image =
		Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, colorModel, toArgb(pixels), 0, width));
	}
	return image;
    }

    Bitmap toBitmap() {
        if ( bitmap == null ) {
	    bitmap = new Bitmap( toImage(), (byte)0, offsetX, offsetY );
	}
	return bitmap;
    }

    Bitmap invertedBitmap() {
	if ( bitmap == null || bitmap.getType() != 3 ) {
	    byte[] inverted = new byte[pixels.length];
	    for ( int i = pixels.length-1; i >= 0; i-- ) {
		inverted[i] = (byte)( pixels[i] == 1 ? 0 : 1 );
	    }
	    BinaryImage bi = new BinaryImage(width, height, inverted);
	    bitmap = new Bitmap(bi, offsetX, offsetY);
	}

	return bitmap;
    }

    // pixel value 1 becomes opaque black, anything else opaque white
    int[] toArgb( byte[] pixels ) {
      int[] argb = new int[pixels.length];
	for ( int i = pixels.length-1; i >= 0; i-- ) {
	    int color = pixels[i] != 1 ? 0xFF : 0;
	    argb[i] =
		0xFF000000 | ( color << 16 ) | ( color << 8 ) | color;
	}
	return argb;
    }
}
