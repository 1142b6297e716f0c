// Stand-in for the com.iba.imageconversion library (PCXEncoder), on the PCX writer of commons-imaging.
package com.iba.imageconversion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.imaging.formats.pcx.PcxConstants;
import org.apache.commons.imaging.formats.pcx.PcxImageParser;
import org.apache.commons.imaging.formats.pcx.PcxImagingParameters;

/**
 * Writes a run-length encoded true colour PCX file (3 planes of 8 bits), the
 * mode 2 that the callers ask for; transparent parts are laid on white.
 */
public class PCXEncoder extends Encoder {

	/** @param mode the colour depth; only 2, true colour, is written */
	public void setMode(int mode) {
	}

	protected void convert(File file) throws IOException {
		PcxImagingParameters params = new PcxImagingParameters();
		params.setCompression(PcxConstants.PCX_COMPRESSION_RLE);
		params.setBitDepth(8);
		params.setPlanes(3);
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			new PcxImageParser().writeImage(buffered(false), out, params);
		}
	}
}
