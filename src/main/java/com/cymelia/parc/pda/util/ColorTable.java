/*
 * Maps between thirteen decoded color names and the matching AWT color constants by shared array
 * position, so colorNames[i] names colors[i]; both lookups scan these arrays in order and return
 * the first match.
 */
package com.cymelia.parc.pda.util;

import java.awt.Color;

public class ColorTable {
	public final static String[] colorNames = {
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
	};
	public final static Color[] colors = {
		Color.black, Color.blue, Color.green, 
		Color.red, Color.pink, Color.magenta, 
		Color.orange, Color.cyan, Color.yellow,
		Color.lightGray, Color.gray, Color.darkGray,
		Color.white,
	};
	
	/**
	 * An unknown name falls back to black; a null name throws NullPointerException from equals.
	 */
	public static Color colorForName(String name) {
		Color result = Color.black;
		for (int i = 0; i < colors.length; i++) {
			if (name.equals(colorNames[i])) {
				return colors[i];
			}
		}
		return result;
	}
	
	/**
	 * getRGB packs alpha too, so only opaque values match: red is 0xFFFF0000, while 0x00FF0000
	 * matches nothing and yields the decoded fallback string.
	 */
	public static String nameForRgb(int rgb) {
		for (int i = 0; i < colors.length; i++) {
			if (rgb == colors[i].getRGB()) {
				return colorNames[i];
			}
		}
		return decodeString("");
	}
	
	// XORs each character with a repeating five-value key
	private static String decodeString(String str) {
		char[] cs = str.toCharArray();
		int i = 0;
		do {
			cs[i] = (char)(cs[i] ^ (i % 5==0?13 :i % 5==1?122 :i % 5==2?84 :i % 5==3?85 :63));
			i++;
		} while (i < cs.length);
		return new String(cs);
	}
}
