package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class LineComparator implements ObjectComparator {
	public LineComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Line) o1).compareLength((Line) o2);
	}
}
