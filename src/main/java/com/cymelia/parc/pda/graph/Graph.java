/*
 * Holds a labelled, serializable graph as a list of edges plus a cached, symmetric byte matrix of
 * edge weights indexed by vertex index. buildMatrix fills that matrix from the edges the first
 * time it is needed, and getEdgeWeight reads through it. Once the matrix exists, later changes to
 * the edge list are not reflected in it. Named boolean marks live in a table and are read through
 * isMarked, which fails on unknown names.
 */
package com.cymelia.parc.pda.graph;

import app.codec.AppException;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.DefaultVector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Graph implements Serializable
{
	public static final byte[] sampleValues = new byte[] { 2, 3, 4, 5, 6 };
	
	public String label;

	protected byte[][] matrix; // used for all edges

	private Hashtable marks;

	private Vector edges;

	private int vertexCount;

	DefaultVector vertices;

	public String getLabel()
	{
		return label;
	}

	public int getVertexCount()
	{
		return vertexCount;
	}

	public Flag getMark( String name )
	{
		return (Flag) marks.get(name);
	}

	public Vector getEdges()
	{
		return edges;
	}

	/**
	 * Throws AppException when no mark is registered under the name, rather than treating a
	 * missing mark as unset.
	 */
	public boolean isMarked( String name )
	{
		Flag temp = this.getMark(name);

		if (temp == null)
			throw new AppException(mask("") + name);

		return temp.isSet();
	}

	byte[][] buildMatrix()
	{
		if (matrix != null)
			return matrix;

		// The matrix size comes from vertexCount, so every vertex index used by an edge must be
		// below it, or the writes throw ArrayIndexOutOfBoundsException.
		int size = this.getVertexCount();

		// symmetric weight matrix, built once and cached

		matrix = new byte[size][size];

		Edge edge;
		Vertex source, dest;

		Vector temp = this.getEdges();
		for ( int i = 0, limit = temp.size();
		    i < limit;
		    i++ )
		{
			edge = (Edge) temp.elementAt(i);
			edge.getWeight();

			source = edge.getFrom();
			dest = edge.getTo();

			// Both directions are written, so getEdgeWeight(a, b) equals getEdgeWeight(b, a). When
			// two edges join the same pair, the later one in the list wins, and pairs with no edge
			// stay 0.
			matrix[source.getIndex()][dest.getIndex()] = edge.getWeight();
			matrix[dest.getIndex()][source.getIndex()] =
				edge.getWeight();
		}

		return matrix;
	}

	/**
	 * Arguments are matrix positions as given by Vertex.getIndex, not vertex objects, and
	 * out-of-range values throw.
	 */
	public byte getEdgeWeight( int from, int to )
	{
		return (buildMatrix())[from][to];
	}

	/**
	 * Copies the vertices into a fresh array and casts each one to Item. Returns null, not an
	 * empty array, when no vertex list is set.
	 */
	public Item[] getVertices()
	{
		if (vertices == null)
			return null;

		Item[] result = new Item[vertices.size()];

		for ( int i = 0, limit = vertices.size();
		    i < limit;
		    i++ )
		{
			result[i] = (Item) vertices.elementAt(i);
		}

		return result;
	}

	public String toString()
	{
		final boolean oldState = flipped;

		String result = "" + mask("") + label;

		if (Node2.toggled)
		{
			flipped = !oldState;
		}

		return result;
	}

	/**
	 * Output has the same length as the input, and position i uses the key for i modulo 5, so
	 * position 5 reuses the key of position 0.
	 */
	private static String mask( String value )
	{
		// XOR with a repeating five-value key
		char[] tmp = value.toCharArray();

		char[] result = new char[tmp.length];

		for ( int i = 0;
		    i < tmp.length;
		    i++ )
		{
			int key = 0;
			switch (i % 5)
			{
				case 0 :
					key = 0x68;
					break;
				case 1 :
					key = 0x4F;
					break;
				case 2 :
					key = 0x3F;
					break;
				case 3 :
					key = 0x2E;
					break;
				default :
					key = 0x58;
			}

			result[i] = (char) (tmp[i] ^ key);
		}

		return new String(result);
	}

	public static boolean flipped;
}
