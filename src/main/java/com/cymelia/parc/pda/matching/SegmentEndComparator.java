/*
 * Orders Edge objects through Edge.compareByStartValue; arguments that are not Edges make the
 * casts throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class SegmentEndComparator implements ItemOrder {
	public SegmentEndComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByStartValue((Edge) o2);
	}
}
