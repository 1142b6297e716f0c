package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class SegmentCenterComparator implements ObjectComparator {
	public SegmentCenterComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByEndValue((Edge) o2);
	}
}
