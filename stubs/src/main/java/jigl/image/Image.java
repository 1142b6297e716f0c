// Stand-in for the jigl image library (jigl.image.Image): only the members this project calls.
package jigl.image;

import java.awt.image.ImageProducer;

/**
 * An image of the jigl kind: a raster with a width, a height, copies of itself
 * or of a region, and a Java image producer for display.
 */
public interface Image {

	/** @return the width in pixels */
	int X();

	/** @return the height in pixels */
	int Y();

	/** @return a copy of the whole image */
	Image copy();

	/**
	 * @param roi the region to copy
	 * @return a copy of the region, with its upper-left corner at (0,0)
	 */
	Image copy(ROI roi);

	/** @return a producer of the image for java.awt */
	ImageProducer getJavaImage();
}
