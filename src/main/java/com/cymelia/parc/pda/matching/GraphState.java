/*
 * Holds a DataGraph with a size and six Vectors; the constructor sets only the graph, so size is 0
 * and the Vectors stay null until package code assigns them.
 */
package com.cymelia.parc.pda.matching;

import java.io.Serializable;
import java.util.Vector;

class GraphState implements Serializable {
	int size;
	final DataGraph graph;
	Vector lines;
	Vector elements;
	Vector matches;
	Vector blobs;
	Vector ends;
	Vector points;

	GraphState(DataGraph graph) {
		this.graph = graph;
	}
}
