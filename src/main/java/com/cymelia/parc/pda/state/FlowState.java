package com.cymelia.parc.pda.state;

/**
 * Holds a switch that the code flips and tests.
 */
public class FlowState {
	public static boolean toggled;
}
