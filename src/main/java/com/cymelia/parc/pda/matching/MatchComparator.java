/*
 * Orders Match objects through Match.compareScore; arguments that are not Matches make the casts
 * throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class MatchComparator implements ItemOrder {
	public MatchComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((Match) o1).compareScore((Match) o2);
	}
}
