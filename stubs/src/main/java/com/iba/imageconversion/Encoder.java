// Stand-in for the com.iba.imageconversion library: the shared base of its encoders, on javax.imageio.
package com.iba.imageconversion;

import java.awt.Image;

/** An encoder: writes the image to the file named by setFilename when triggerAction is called. */
abstract class Encoder extends Converter {

	/** @param image the image to write */
	public void setImage(Image image) {
		this.image = image;
	}
}
