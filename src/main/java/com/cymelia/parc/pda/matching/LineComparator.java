/*
 * Orders Line objects through Line.compareLength; arguments that are not Lines make the casts
 * throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class LineComparator implements ItemOrder {
	public LineComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Line) o1).compareLength((Line) o2);
	}
}
