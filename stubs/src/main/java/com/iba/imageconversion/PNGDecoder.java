// Stand-in for the com.iba.imageconversion library (PNGDecoder), on the javax.imageio png reader.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Reads a PNG file. */
public class PNGDecoder extends Decoder {

	protected void convert(File file) throws IOException {
		image = read(file, "png");
	}
}
