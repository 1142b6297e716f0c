/*
 * Orders Edge objects through Edge.compareByEndValue; arguments that are not Edges make the casts
 * throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class SegmentCenterComparator implements ItemOrder {
	public SegmentCenterComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByEndValue((Edge) o2);
	}
}
