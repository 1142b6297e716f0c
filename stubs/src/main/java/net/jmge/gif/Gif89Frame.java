// Stand-in for the Gif89Encoder library (the frame that Gif89EncoderPPD.getFrameAt returns): only the members this project calls.
package net.jmge.gif;

import java.awt.image.BufferedImage;

/** One image of a GIF file, and whether it is written interlaced. */
public class Gif89Frame {

	final BufferedImage image;
	boolean interlaced;

	Gif89Frame(BufferedImage image) {
		this.image = image;
	}

	/** @param interlaced true to write the rows interlaced */
	public void setInterlaced(boolean interlaced) {
		this.interlaced = interlaced;
	}
}
