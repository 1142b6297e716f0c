/*
 * Reads and writes image files through Java Advanced Imaging. readImage loads a file with a JAI
 * operation and returns it as a BufferedImage. writeImage wraps an AWT Image in a JAI operation,
 * picks an encoder and its parameters from the file name's ending, encodes into a FileOutputStream
 * and reports success as a boolean.
 */
package com.cymelia.parc.pda.util;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.PNMEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class ImageFiles {

	public static Image readImage(String filename) {
		try {
			// Any exception, such as an unreadable file or a failed cast, is swallowed and yields
			// null, so callers must check for null.
			PlanarImage pi = (PlanarImage)JAI.create(decodeString(""), filename);
			return pi.getAsBufferedImage();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean writeImage(Image img, String filename) {
		RenderedOp ro = null;
		OutputStream fos = null;
		try {
			ro = JAI.create(decodeString(""), img);
			fos = new FileOutputStream(filename);
			ImageEncoder encoder = null;
			ImageEncodeParam iep = null;
			// Each branch accepts either of two decoded suffixes with a case-sensitive endsWith; a
			// name matching no pair returns false, and the finally block still closes the stream
			// opened above.
			if (filename.endsWith(decodeString("")) || filename.endsWith(decodeString(""))) {
				iep = new JPEGEncodeParam();
				encoder = ImageCodec.createImageEncoder(decodeString(""), fos, iep);
			} else if (filename.endsWith(decodeString("")) || filename.endsWith(decodeString(""))) {
				iep = new PNGEncodeParam.RGB();
				((PNGEncodeParam.RGB)iep).setTransparentRGB(new int[]{255, 255, 255});
				encoder = ImageCodec.createImageEncoder(decodeString(""), fos, iep);
			} else if (filename.endsWith(decodeString("")) || filename.endsWith(decodeString(""))) {
				iep = new BMPEncodeParam();
				encoder = ImageCodec.createImageEncoder(decodeString(""), fos, iep);
			} else if (filename.endsWith(decodeString("")) || filename.endsWith(decodeString(""))) {
				iep = new TIFFEncodeParam();
				encoder = ImageCodec.createImageEncoder(decodeString(""), fos, iep);
			} else if (filename.endsWith(decodeString("")) || filename.endsWith(decodeString(""))) {
				iep = new PNMEncodeParam();
				encoder = ImageCodec.createImageEncoder(decodeString(""), fos, iep);
			} else {
				return false;
			}
			// encoder is non-null here because every matching branch assigns it and the else
			// branch has already returned.
			encoder.encode(ro);
		} catch (Exception e) {
	      System.out.println(decodeString("") + e);
	      return false;
		} finally {
			// Runs after success, failure and the early false return alike; a close error is only
			// printed, so true can still be returned after it.
			try {
				if (fos != null) fos.close();
			} catch (IOException ex) {
				System.out.println(decodeString("") + ex);
			}
		}
		return true;
	}
	
	// XORs each character with a repeating five-value key
	private static String decodeString(String str) {
		char[] cs = str.toCharArray();
		int i = 0;
		do {
			cs[i] = (char)(cs[i] ^ (i % 5==0?17 :i % 5==1?54 :i % 5==2?3 :i % 5==3?94 :32));
			i++;
		} while (i < cs.length);
		return new String(cs);
	}
}
