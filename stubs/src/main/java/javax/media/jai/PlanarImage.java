// Stand-in for Java Advanced Imaging (javax.media.jai.PlanarImage): only the members this project calls.
package javax.media.jai;

import java.awt.image.BufferedImage;

/** An image held in memory. */
public abstract class PlanarImage {

	/** The pixels. */
	protected final BufferedImage image;

	protected PlanarImage(BufferedImage image) {
		this.image = image;
	}

	/** @return the image as a java.awt buffered image */
	public BufferedImage getAsBufferedImage() {
		return image;
	}
}
