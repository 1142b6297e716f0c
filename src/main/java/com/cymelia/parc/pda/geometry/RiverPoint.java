/*
 * An OrientedPoint that also carries a length, read through getLength.
 */
package com.cymelia.parc.pda.geometry;

public class RiverPoint extends OrientedPoint {

	float length;
	
	public float getLength() {
		return length;
	}
	
}
