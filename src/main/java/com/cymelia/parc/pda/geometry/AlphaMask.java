package com.cymelia.parc.pda.geometry;

/**
 * Pixels with an alpha value each.
 */
public interface AlphaMask {
	public int getAlpha(int x, int y);
}
