package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class DataGraphComparator implements ObjectComparator {
	public DataGraphComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((DataGraph) o1).compareSize((DataGraph) o2);
	}
}
