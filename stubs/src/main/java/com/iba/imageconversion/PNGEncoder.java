// Stand-in for the com.iba.imageconversion library (PNGEncoder), on the javax.imageio png writer.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Writes a PNG file, with its transparency. */
public class PNGEncoder extends Encoder {

	protected void convert(File file) throws IOException {
		write(buffered(true), file, "png", -1);
	}
}
