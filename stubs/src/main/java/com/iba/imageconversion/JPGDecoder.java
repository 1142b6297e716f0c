// Stand-in for the com.iba.imageconversion library (JPGDecoder), on the javax.imageio jpeg reader.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Reads a JPG file. */
public class JPGDecoder extends Decoder {

	protected void convert(File file) throws IOException {
		image = read(file, "jpeg");
	}
}
