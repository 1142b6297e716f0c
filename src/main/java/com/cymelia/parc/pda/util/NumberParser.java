/*
 * Parses text into an int or float, writing the result into element zero of the caller's array and
 * returning false, leaving the array unchanged, on malformed input.
 */
package com.cymelia.parc.pda.util;

public class NumberParser {
	
	public static boolean parseInt(String strInt, int sinkInt[]) {
		try {
			sinkInt[0] =  Integer.parseInt(strInt);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean parseFloat(String strInt, float sinkFloat[]) {
		try {
			Float f = new Float(strInt);
			sinkFloat[0] = f.floatValue();
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
