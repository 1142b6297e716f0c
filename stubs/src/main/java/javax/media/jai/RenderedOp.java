// Stand-in for Java Advanced Imaging (javax.media.jai.RenderedOp): only the members this project calls.
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The result of an operation made by JAI.create; it is computed at once. */
public class RenderedOp extends PlanarImage {

	RenderedOp(BufferedImage image) {
		super(image);
	}
}
