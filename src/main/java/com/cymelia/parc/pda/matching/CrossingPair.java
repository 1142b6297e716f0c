package com.cymelia.parc.pda.matching;

import java.io.Serializable;

/**
 * A candidate edge between a neighbour of each of two paired end vertices,
 * with the edges after which it is inserted at each of its two ends.
 */
class CrossingPair implements Serializable {
	final DataGraph graph;
	/** The new edge. */
	Edge edge;
	/** Its first end and the edge there that it follows. */
	Vertex firstVertex;
	Edge firstEdge;
	/** Its second end and the edge there that it follows. */
	Vertex secondVertex;
	Edge secondEdge;

	CrossingPair(DataGraph graph, Edge edge, Vertex firstVertex, Edge firstEdge, Vertex secondVertex, Edge secondEdge) {
		this.graph = graph;
		this.edge = edge;
		this.firstVertex = firstVertex;
		this.firstEdge = firstEdge;
		this.secondVertex = secondVertex;
		this.secondEdge = secondEdge;
	}
}
