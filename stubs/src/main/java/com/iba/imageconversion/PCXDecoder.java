// Stand-in for the com.iba.imageconversion library (PCXDecoder), on the PCX parser of commons-imaging.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

import org.apache.commons.imaging.bytesource.ByteSource;
import org.apache.commons.imaging.formats.pcx.PcxImageParser;

/** Reads a PCX file. */
public class PCXDecoder extends Decoder {

	protected void convert(File file) throws IOException {
		image = new PcxImageParser().getBufferedImage(ByteSource.file(file), null);
	}
}
