package com.cymelia.parc.pda.tokens;

/**
 * Colors for drawing the two parts of a token's skeleton: LCOLOR for the
 * axis (skeletal) segments, RCOLOR for the radius segments.
 */
public class TokenColors {
	public static final long LCOLOR = TokenDisplay.colorBlue;
	public static final long RCOLOR = TokenDisplay.colorOrange;
}
