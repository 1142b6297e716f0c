// Stand-in for the com.iba.imageconversion library (GIFDecoder), on the javax.imageio gif reader.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Reads a GIF file. */
public class GIFDecoder extends Decoder {

	protected void convert(File file) throws IOException {
		image = read(file, "gif");
	}
}
