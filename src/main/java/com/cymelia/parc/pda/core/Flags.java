package com.cymelia.parc.pda.core;

/**
 * Holds a switch that the code flips and tests.
 */
public class Flags {
	public static boolean toggled;
}
