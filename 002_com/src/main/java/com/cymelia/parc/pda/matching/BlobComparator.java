package com.cymelia.parc.pda.matching;

import codec.ObjectComparator;

public class BlobComparator implements ObjectComparator {
	public BlobComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Blob) o1).compareByRank((Blob) o2);
	}
}
