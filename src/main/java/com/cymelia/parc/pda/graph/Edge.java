/*
 * Serializable weighted link between two vertices, which Graph reads to fill its weight matrix.
 */
package com.cymelia.parc.pda.graph;

import java.io.Serializable;

class Edge implements Serializable
{	
	private byte weight;
	private Vertex from, to;
	
	public byte getWeight()
	{
		return weight;
	}
	
	public Vertex getFrom()
	{
		return from;
	}
	
	public Vertex getTo()
	{
		return to;
	}	
}
