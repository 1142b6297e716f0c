package com.cymelia.parc.pda.geometry;

import java.io.Serializable;

/**
 * The flags that describe a contour or a figure, as the bits of a value.
 */
public class FlagSet implements Serializable {

	/** Set for a closed contour, or a figure whose outer contour is closed. */
	public static final int CLOSED = 1;

	/** Set for a figure with holes. */
	public static final int HOLES = 2;

	protected int value;

	static final long serialVersionUID = 1L;

	public FlagSet(int value) {
		this.value = value;
	}

	/** The flags as bits. */
	public int getValue() {
		return value;
	}
}
