package com.cymelia.parc.pda.control;

/**
 * Holds a switch that the code flips and tests.
 */
public class RuntimeState {
	public static boolean toggled;
}
