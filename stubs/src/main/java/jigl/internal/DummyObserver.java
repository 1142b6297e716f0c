// Stand-in for the jigl image library (jigl.internal.DummyObserver): only the members this project calls.
package jigl.internal;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * An image observer for calls that need one but wait by other means
 * (a MediaTracker): it asks for no further updates once the image is complete.
 */
public class DummyObserver implements ImageObserver {

	/** The shared observer. */
	public static final ImageObserver dummy = new DummyObserver();

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
	}
}
