// Stand-in for the com.iba.imageconversion library (PCXEncoder), on the PCX writer of commons-imaging.
package com.iba.imageconversion;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.imaging.formats.pcx.PcxConstants;
import org.apache.commons.imaging.formats.pcx.PcxImageParser;
import org.apache.commons.imaging.formats.pcx.PcxImagingParameters;

/**
 * Writes a run-length encoded PCX file; transparent parts are laid on white.
 * The mode picks the colour depth: 0 black and white (1 bit), 1 a palette of
 * up to 256 colours (8 bits), 2 true colour (3 planes of 8 bits, the default).
 */
public class PCXEncoder extends Encoder {

	private int mode = 2;

	/** @param mode 0 black and white, 1 palette, 2 true colour */
	public void setMode(int mode) {
		this.mode = mode;
	}

	protected void convert(File file) throws IOException {
		BufferedImage bi = buffered(false);
		PcxImagingParameters params = new PcxImagingParameters();
		params.setCompression(PcxConstants.PCX_COMPRESSION_RLE);
		if (mode == 0) {
			BufferedImage bw = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			bw.createGraphics().drawImage(bi, 0, 0, null);
			bi = bw;
			params.setBitDepth(1);
			params.setPlanes(1);
		} else if (mode == 1) {
			params.setBitDepth(8);
			params.setPlanes(1);
		} else {
			params.setBitDepth(8);
			params.setPlanes(3);
		}
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			new PcxImageParser().writeImage(bi, out, params);
		}
	}
}
