package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class SegmentStartComparator implements ObjectComparator {
	public SegmentStartComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByLength((Edge) o2);
	}
}
