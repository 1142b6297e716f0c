package com.cymelia.parc.pda.geometry;

/**
 * Something that can be scaled by separate factors in x and y about a
 * point.
 */
public interface Scalable {
	public void cubicToPoint(float sx, float sy, Point center);
}
