package com.cymelia.parc.pda.constraints;

/**
 * Switch that the matching workbench tests before a run: while it is on, a run falls back to
 * the single-pattern method. What turns it off is not in the program; as it may be a trial
 * limit, it stays on.
 */
public class MatchGuard {

	/** Tells whether the guard is on.
		@return True while the guard is on.
	*/
	public static boolean isActive() {
		return true;
	}
}
