/*
 * Orders ExtendedEdges by weight, heaviest first; equal weights give false, so the order is
 * strict.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class ExtendedEdgeComparator implements BinaryPredicate {
	public ExtendedEdgeComparator() {
	}

	public boolean execute(Object o1, Object o2) {
		return ((ExtendedEdge) o1).getWeight() > ((ExtendedEdge) o2).getWeight();
	}
}
