package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class SegmentEndComparator implements ObjectComparator {
	public SegmentEndComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Edge) o1).compareByStartValue((Edge) o2);
	}
}
