// Stand-in for Java Advanced Imaging (javax.media.jai.JAI): only the members this project calls, on javax.imageio.
package javax.media.jai;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.Imaging;

/**
 * Creates images by operations. The operation is chosen by the type of its
 * argument, not by its name: a file name is loaded, a java.awt image is taken in.
 */
public final class JAI {

	private JAI() {
	}

	/**
	 * Loads an image file (javax.imageio formats, then those of commons-imaging such as PNM).
	 * @param opName the operation's name, not used
	 * @param filename the file to load
	 * @return the image; an unreadable file throws UncheckedIOException
	 */
	public static RenderedOp create(String opName, String filename) {
		File file = new File(filename);
		try {
			BufferedImage bi = ImageIO.read(file);
			if (bi == null) {
				bi = Imaging.getBufferedImage(file);
			}
			return new RenderedOp(bi);
		} catch (IOException e) {
			throw new UncheckedIOException(filename + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Takes in a java.awt image, waiting until all its pixels are there.
	 * @param opName the operation's name, not used
	 * @param image the image
	 * @return the image as a rendered operation
	 */
	public static RenderedOp create(String opName, Image image) {
		if (image instanceof BufferedImage) {
			return new RenderedOp((BufferedImage) image);
		}
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while grabbing pixels");
		}
		if ((grabber.getStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
			throw new IllegalArgumentException("cannot grab the image's pixels");
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
		return new RenderedOp(bi);
	}
}
