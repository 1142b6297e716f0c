package com.cymelia.parc.pda.util;

/**
 * Holds a switch that the code flips and tests.
 */
public class GuardFlags {
	public static boolean flipped;
}
