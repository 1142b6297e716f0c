package com.cymelia.parc.pda.geometry;

/**
 * The pyramid buffers that the matching uses unless told otherwise.
 */
public class PyramidPresets {
	public static PyramidBuffers standard = new PyramidBuffers();
}
