/*
 * Orders Blob objects through Blob.compareByRank; arguments that are not Blobs make the casts
 * throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class BlobComparator implements ItemOrder {
	public BlobComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Blob) o1).compareByRank((Blob) o2);
	}
}
