package com.cymelia.parc.pda.graph;

import java.io.Serializable;

public class Vertex implements Serializable
{
	// row and column of this vertex in the graph's weight matrix
	private int index;

	public int getIndex()
	{
		return index;
	}
}
