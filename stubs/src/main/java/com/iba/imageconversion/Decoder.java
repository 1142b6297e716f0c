// Stand-in for the com.iba.imageconversion library: the shared base of its decoders, on javax.imageio.
package com.iba.imageconversion;

import java.awt.Image;

/** A decoder: reads the file named by setFilename when triggerAction is called. */
abstract class Decoder extends Converter {

	/** @return the image read by triggerAction, or null before */
	public Image getImage() {
		return image;
	}
}
