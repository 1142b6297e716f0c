/*
 * Pairs a DataGraph with a running integer counter that nextCount advances and that package code
 * can read or overwrite through the static accessors.
 */
package com.cymelia.parc.pda.matching;

import java.io.Serializable;

final class GraphCounter implements Serializable {
	final DataGraph graph;
	private int count;

	public int nextCount() {
		// Pre-increments, so a counter starting at 0 returns 1 on its first call.
		return ++count;
	}

	public GraphCounter(DataGraph graph) {
		count = 0;
		this.graph = graph;
	}

	public GraphCounter(DataGraph graph, int count) {
		this.count = 0;
		this.graph = graph;
		// The given value replaces the zero set just above, so the counter starts at count.
		this.count = count;
	}

	static int getCount(GraphCounter instance) {
		return instance.count;
	}

	static void setCount(GraphCounter instance, int value) {
		instance.count = value;
	}
}
