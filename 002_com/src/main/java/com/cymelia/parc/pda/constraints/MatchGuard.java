package com.cymelia.parc.pda.constraints;

/**
 * Switch that the matching workbench tests before a run: while it is on, a run falls back to
 * the single-pattern method. Nothing in the program turns it on.
 */
public class MatchGuard {

	private static boolean active = false;

	/** Tells whether the guard is on.
		@return True while the guard is on.
	*/
	public static boolean isActive() {
		return active;
	}
}
