package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class MatchComparator implements ObjectComparator {
	public MatchComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Match) o1).compareScore((Match) o2);
	}
}
