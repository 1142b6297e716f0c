package com.cymelia.parc.pda.geometry;

public interface Locatable {
	/**
	 * Returns the X coordinate of this point.<P>
	 * @return the X coordinate of the point.
	 */
	public float getX3();

	/**
	 * Returns the Y coordinate of this point.<P>
	 * @return the Y coordinate of the point.
	 */
	public float getY3();
}
