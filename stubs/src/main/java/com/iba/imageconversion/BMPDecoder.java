// Stand-in for the com.iba.imageconversion library (BMPDecoder), on the javax.imageio bmp reader.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Reads a BMP file. */
public class BMPDecoder extends Decoder {

	protected void convert(File file) throws IOException {
		image = read(file, "bmp");
	}
}
