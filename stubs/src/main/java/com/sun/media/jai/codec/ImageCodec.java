// Stand-in for the JAI codecs (com.sun.media.jai.codec.ImageCodec): only the members this project calls.
package com.sun.media.jai.codec;

import java.io.OutputStream;

/** Makes encoders. */
public abstract class ImageCodec {

	private ImageCodec() {
	}

	/**
	 * @param name the format's name, not used: the type of param picks the format
	 * @param out where the encoder writes
	 * @param param the encoder's settings: JPEG, PNG, BMP, TIFF or PNM
	 * @return an encoder writing to out
	 */
	public static ImageEncoder createImageEncoder(String name, OutputStream out, ImageEncodeParam param) {
		return new ImageEncoder(out, param);
	}
}
