/*
 * Orders DataGraph objects by delegating to compareSize on the first argument; arguments that are
 * not DataGraphs make the casts throw ClassCastException.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ItemOrder;

public class DataGraphComparator implements ItemOrder {
	public DataGraphComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((DataGraph) o1).compareSize((DataGraph) o2);
	}
}
