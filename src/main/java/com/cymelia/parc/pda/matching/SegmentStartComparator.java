/*
 * Orders Edge objects through Edge.compareByLength; arguments that are not Edges make the casts
 * throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class SegmentStartComparator implements ItemOrder {
	public SegmentStartComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByLength((Edge) o2);
	}
}
