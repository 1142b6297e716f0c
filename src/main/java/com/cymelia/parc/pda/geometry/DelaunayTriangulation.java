package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * A Delaunay triangular tesselation.
 */
public class DelaunayTriangulation 
	extends QuadEdgeList 
{
	public static DelaunayTriangulation instance = null;

	// ============
	// ---- constructors

	public DelaunayTriangulation()
	{
		// create the super triangle
		this.initSuperTriangle();
	}

	// ============
	// ---- methods

	/** 
	 * Create the initial triangle which the tesselation begins
	 */
	public void initSuperTriangle()
	{
		QuadEdge a = this.makeEdge();
		QuadEdge b = this.makeEdge();
		QuadEdge c = this.makeEdge();
		a.setSegment(new AnchoredPoint(  0.0F, -100000.0F));
		b.setSegment(new AnchoredPoint(-100000.0F, +100000.0F));
		c.setSegment(new AnchoredPoint(+100000.0F, +100000.0F));
		a.setDualSegment( b.getSegment() );
		a.getSegment().marked = true;
		b.setDualSegment( c.getSegment() );
		b.getSegment().marked = true;
		c.setDualSegment( a.getSegment() );
		c.getSegment().marked = true;
		a.setNextEdge( c.getRotatedEdge() );
		a.getDualEdge().setNextEdge( b.getDualEdge() );
		a.getRotatedEdge().setNextEdge( b );
		a.getOppositeEdge().setNextEdge( b.getOppositeEdge() );
		b.setNextEdge( a.getRotatedEdge() );
		b.getDualEdge().setNextEdge( c.getDualEdge() );
		b.getRotatedEdge().setNextEdge( c );
		b.getOppositeEdge().setNextEdge( c.getOppositeEdge() );
		c.setNextEdge( b.getRotatedEdge() );
		c.getDualEdge().setNextEdge( a.getDualEdge() );
		c.getRotatedEdge().setNextEdge( a );
		c.getOppositeEdge().setNextEdge( a.getOppositeEdge() );
	}

	/**
	* Connect one edge with another (dual edges)
	*/
	public QuadEdge connect(QuadEdge a, QuadEdge b)
	{
		QuadEdge e = makeEdge();
		e.setSegment( a.getRotatedSegment() );
		e.setDualSegment( b.getSegment() );
		splice( e, a.getPreviousEdge() );
		splice( e.getRotatedEdge(), b );
		return e;
	}

	/**
	* Delete an edge from the triangulation
	*/
	public void deleteEdge(QuadEdge e)
	{
		splice( e, e.getOnEdgeNext() );
		splice( e.getRotatedEdge(), e.getRotatedEdge().getOnEdgeNext() );
		for (int i=0; i<3; i++) {
			QuadEdge Q = e.getDualEdge();
			this.removeElement(e);
			e = Q;
		}
		this.removeElement(e);
	}

	/**
	* Swap connections between two triangles
	*/
	public void swapEdge(QuadEdge e)
	{
		QuadEdge a = e.getOnEdgeNext();
		QuadEdge b = e.getRotatedEdge().getOnEdgeNext();
		splice(e, a);
		splice(e.getRotatedEdge(), b);
		splice(e, a.getPreviousEdge());
		splice(e.getRotatedEdge(), b.getPreviousEdge());
		e.setSegment( a.getRotatedSegment() );
		e.setDualSegment( b.getRotatedSegment() );
	}

	/**
	 * Create a new DLT by inserting a list of points
	 */
	public static DelaunayTriangulation create(DList points)
	{
		DelaunayTriangulation dt = new DelaunayTriangulation();
		dt.addAll(points);
		return dt;
	}

	/**
	 * Add a list of points to the triangulation
	 */
	public void addAll(DList points)
	{
		AnchoredPoint pt;
		for (Enumeration e = points.elements(); e.hasMoreElements(); ) {
			Anchor a = (Anchor) e.nextElement();
			pt = new AnchoredPoint(a);
			insertPoint(pt);
		}
	}

	/**
	 * Insert a point into this object if possible
	 */
	public void insertPoint(AnchoredPoint p)
	{
		QuadEdge a, e, p2;
		a = locate(p);
		if (a == null) return;
		if (p.isCollinearWith(a)) {
			p2 = a.getOnEdgeNext();
			deleteEdge(a);
			a = p2;
		}
		e = makeEdge();
		AnchoredPoint a1 = a.getSegment();
		e.setSegment(a1);
		e.getRotatedEdge().setSegment(p);
		e.setDualSegment(p);
		splice(e, a);
		AnchoredPoint t;
		// connect the new point to the vertices of the enclosing face
		do {
			e = connect(a, e.getRotatedEdge());
			a = e.getOnEdgeNext();
			t = a.getRotatedSegment();
		} while (t != a1);
		// swap suspect edges until the triangulation is Delaunay again
		while (true) {
			QuadEdge b  = a.getOnEdgeNext();
			boolean ineq = p.isInCircle(a.getSegment(),b.getRotatedSegment(),a.getRotatedSegment());
			t = b.getRotatedSegment();
			if (t.isLeftOf(a) && ineq) {
				swapEdge(a);
				a = a.getOnEdgeNext();
			} else if (a.getSegment() == a1) {
				return;
			} else {
				a = a.getNextEdge().getLeftEdge();
			}
		}
	}

	/**
	 * Locate the nearest face to a given point in the current triangulation
	 */
	public QuadEdge locate(AnchoredPoint x)
	{
		return locateFrom(x, (QuadEdge) this.firstElement());
	}

	/**
	 * Search for a face starting from a given seed edge
	 */
	public QuadEdge locateFrom(AnchoredPoint x, QuadEdge a)
	{
		int it = 0;
		while (true) {
			// walk toward the point for at most 1000 steps
			if (it++ < 1000) {
				if (x == a.getSegment() || x == a.getRotatedSegment()) {
					return a;
				} else if (x.isLeftOf(a)) {
					a = a.getRotatedEdge();
				} else if (!x.isLeftOf(a.nextEdge)) {
					a = a.nextEdge;
				} else if (x.isLeftOf(a.getOnEdgeOpposite())) {
					return a;
				} else {
					a = a.getOnEdgeOpposite();
				}
			} else {
				// give up when the point coincides with an endpoint of the current edge
				float x3 = x.getX3();
				float x2 = a.getSegment().getX3();
				int cmp = ((x3 > x2) ? +1 : ((x3 == x2) ? 0 : -1));
				if ((cmp == 0 && x.getY3() == a.getSegment().getY3()) ||
					 (x.getX3() == a.getRotatedSegment().getX3() &&
					  x.getY3() == a.getRotatedSegment().getY3())) {
					Logger.log( xorChars("") + x.toString() + xorChars("") + x.getSource() + xorChars("") );
					return null;
				}
				// otherwise restart the search from the current edge
				return locateFrom(x, a);
			}
		}
	}

	/**
	 * Refresh the set of circumcenters for this triangulation
	 */
	public void refreshCircumcenters()
	{
		int i=0;
		QuadEdge e;
		AnchoredPoint c1, c2;
		// skip the super-triangle
		for (i=12; i<this.size(); i+=4) {
			e = (QuadEdge) this.elementAt(i);
			if (e.isBothSegmentsActive()) {
				c1 = this.circumcenter(e, e.getNextEdge());
				c2 = this.circumcenter(e, e.getOnEdgeNext());
				e.dualEdge.setSegment(c2);
				e.dualEdge.setDualSegment(c1);
			}
		}
	}

	/**
	 * Compute the circumcenter of a triangle
	 */
	AnchoredPoint circumcenter(QuadEdge a, QuadEdge b)
	{
		double x1 = a.getSegment().getX3();
		double y1 = a.getSegment().getY3();
		double x2 = a.getRotatedSegment().getX3();
		double y2 = a.getRotatedSegment().getY3();
		double x3 = b.getRotatedSegment().getX3();
		double y3 = b.getRotatedSegment().getY3();
		double d =(x1 - x2) * (y1 - y3) - (x1 - x3) * (y1 - y2);
		double x = (((y1 - y3) * ((x2 + x1) * (x1 - x2) / 2.0 +
			 (y1 - y2) * (y2 + y1) / 2.0) -
		 ((y1 - y2) * ((x1 + x3) * (x1 - x3) / 2.0 +
			 (y1 - y3) * (y1 + y3) / 2.0))) / d);
		double y = (((x1 - x2) * ((x1 + x3) * (x1 - x3) / 2.0 +
			 (y1 - y3) * (y1 + y3) / 2.0) -
		 ((x1 - x3) * ((x2 + x1) * (x1 - x2) / 2.0 +
			 (y1 - y2) * (y2 + y1) / 2.0))) / d);
		AnchoredPoint c = new AnchoredPoint((float) x, (float) y);
		c.marked = false;
		return c;
	}

	// ============
	// ---- private methods

	/**
	 * Decode an obfuscated string.
	 */
	private static String xorChars(String s)
	{
		char c;
		int i, l;
		char[] ba = s.toCharArray();
		l = ba.length;
		for (i=0; i<l; i++) {
			c = ba[i];
			switch (i%5) {
				  case 0 : c^=0x51; break;
				  case 1 : c^=0x38; break;
				  case 2 : c^=0x52; break;
				  case 3 : c^=0x5D; break;
				  default : c^=0x7A; break;
			}
			ba[i] = c;
		}
		return new String(ba);
	}
}
