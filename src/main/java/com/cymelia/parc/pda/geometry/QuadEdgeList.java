package com.cymelia.parc.pda.geometry;

import java.util.Vector;

/**
 * A vector of quad edges. This class implements the 
 * bookkeeping operations during triangulation.
 */
public class QuadEdgeList 
	extends Vector
{
	// ============
	// ---- constructors

	/**
	* Constructor
	*/
	public QuadEdgeList()
	{
		super();
	}

	// ============
	// ---- methods

	/**
	 * Create a new edge made of four linked quad edges and return the first one.
	 */
	public QuadEdge makeEdge()
	{
		int i=0;
		QuadEdge edge[] = new QuadEdge[4];

		for (i=0; i<4; i++) {
			edge[i] = new QuadEdge();
		}

		edge[0].setDualEdge( edge[1] );
		edge[1].setDualEdge( edge[2] );
		edge[2].setDualEdge( edge[3] );
		edge[3].setDualEdge( edge[0] );
		edge[0].setNextEdge( edge[0] );
		edge[1].setNextEdge( edge[3] );
		edge[2].setNextEdge( edge[2] );
		edge[3].setNextEdge( edge[1] );

		for (i=0; i<4; i++) {
			this.addElement( edge[i] );
		}

		return edge[0];
	}

	/**
	 * Joins two edges with the matching source-destination point of
	 * origin.
	 */
	public void splice(QuadEdge a, QuadEdge b)
	{
		QuadEdge alpha = a.getNextEdge().getDualEdge();
		QuadEdge beta  = b.getNextEdge().getDualEdge();
		QuadEdge t1 = a.getNextEdge();
		a.setNextEdge( b.getNextEdge() );
		b.setNextEdge( t1 );
		QuadEdge t2 = alpha.getNextEdge();
		alpha.setNextEdge( beta.getNextEdge() );
		beta.setNextEdge( t2 );
	}
}
