// Stand-in for the com.iba.imageconversion library (BMPEncoder), on the javax.imageio bmp writer.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Writes a 24-bit BMP file; transparent parts are laid on white. */
public class BMPEncoder extends Encoder {

	protected void convert(File file) throws IOException {
		write(buffered(false), file, "bmp", -1);
	}
}
