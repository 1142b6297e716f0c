package com.cymelia.parc.pda.geometry;

/**
 * The pyramid buffers that the second matcher uses by default.
 */
public class DefaultBuffers {
	public static final PyramidBuffers INSTANCE = new PyramidBuffers();
}
