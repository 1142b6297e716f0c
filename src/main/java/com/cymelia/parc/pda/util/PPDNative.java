/*
 * Bridges AWT images and the system clipboard through native methods from a library loaded when
 * the class initializes. getImageFromClipboard has native code fill a holder with width, height
 * and pixels, then builds an Image from them; putImageOnClipboard grabs an image's pixels and
 * hands them with its size to native code. A native return code of zero means success; other codes
 * are logged with the code appended.
 */
package com.cymelia.parc.pda.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class PPDNative {
	/**
	 * Set only by the static block when the library fails to load; the class still initializes,
	 * and native calls then throw UnsatisfiedLinkError.
	 */
	static boolean nativeLoadFailed = false;
	static {
		try {
			System.loadLibrary(decodeString(""));
		} catch (UnsatisfiedLinkError e) {
			Logger.log(decodeString(""));
			nativeLoadFailed = true;
		}
	}
	
	public synchronized native static int  imageToSystemClipboard(int ht, int wd, int[] piv);
	public synchronized native static int  examineSystemClipboard();
	public synchronized native static int  systemClipboardToImage(PPDNative$imageDataHolder idh);
	
	public static Image getImageFromClipboard() {
		PPDNative$imageDataHolder idh = new PPDNative$imageDataHolder();
		int rc = systemClipboardToImage(idh);
		if (rc != 0) {
			Logger.log(decodeString("") + rc); 
			return null;
		}
		// Scan width equals idh.width, so pixels must hold width times height default-ARGB values,
		// row after row.
		MemoryImageSource mis = new MemoryImageSource(idh.width, idh.height, 
				ColorModel.getRGBdefault(), idh.pixels, 0, idh.width);
		return Toolkit.getDefaultToolkit().createImage(mis);
	}
	
	public static boolean putImageOnClipboard(Image img) {
		// Sizes of -1 grab the whole image, and forceRGB true delivers default ARGB ints, which
		// the int[] cast below relies on.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		boolean success = false;
		try {
			success = pg.grabPixels();
		} catch (InterruptedException ie) {}
		if (!success) return false;
		int rc = imageToSystemClipboard(pg.getWidth(), pg.getHeight(),
				(int[])pg.getPixels());
		if (rc != 0) {
			Logger.log(decodeString("") + rc);
		}
		return rc == 0;
	}
	
	public native static String getEnvironmentVariable(String name);
	
	// XORs each character with a repeating five-value key
	private static String decodeString(String str) {
		char[] cs = str.toCharArray();
		int i = 0;
		do {
			cs[i] = (char)(cs[i] ^ (i % 5==0?65 :i % 5==1?37 :i % 5==2?62 :i % 5==3?105 :121));
			i++;
		} while (i < cs.length);
		return new String(cs);
	}
}
