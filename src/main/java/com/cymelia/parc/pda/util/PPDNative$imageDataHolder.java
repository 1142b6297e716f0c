package com.cymelia.parc.pda.util;

/*
 * Filled in by the native clipboard code: image width, height and pixels.
 */
public class PPDNative$imageDataHolder {
	public int   width;
	public int   height;
	public int[] pixels;
	
	public PPDNative$imageDataHolder() {
	}
}
