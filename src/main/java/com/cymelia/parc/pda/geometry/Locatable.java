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

	/**
	 * Returns the X coordinate of this point; same as getX3().<P>
	 */
	public default float getX() {
		return getX3();
	}

	/**
	 * Returns the Y coordinate of this point; same as getY3().<P>
	 */
	public default float getY() {
		return getY3();
	}
}
