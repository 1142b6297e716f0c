// Stand-in for the com.iba.imageconversion library (JPGEncoder), on the javax.imageio jpeg writer.
package com.iba.imageconversion;

import java.io.File;
import java.io.IOException;

/** Writes a JPEG file; transparent parts are laid on white. */
public class JPGEncoder extends Encoder {

	private int quality = -1;

	/** @param quality the quality from 0 (smallest) to 100 (best) */
	public void setQuality(int quality) {
		this.quality = quality;
	}

	protected void convert(File file) throws IOException {
		write(buffered(false), file, "jpeg", quality < 0 ? -1 : quality / 100f);
	}
}
