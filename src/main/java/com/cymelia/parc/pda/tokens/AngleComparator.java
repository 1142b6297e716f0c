/*
 * Sorting predicate that orders Positioned points by their signed distance along the direction of
 * a reference OrientedPoint, measured from its X3/Y3 position.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.math.FloatMath;

class AngleComparator implements BinaryPredicate
{
	OrientedPoint origin;

	public AngleComparator (OrientedPoint p)
	{
		origin = p;
	}
	
	/* (non-Javadoc)
	 * @see com.objectspace.jgl.BinaryPredicate#execute(java.lang.Object, java.lang.Object)
	 */
	public boolean execute (Object a, Object b)
	{
		Positioned point1= (Positioned)a;
		Positioned point2= (Positioned)b;
		float x1 = point1.getX();
		float y1 = origin.getY3() - point1.getY();
		float x2 = point2.getX();
		float y2 = origin.getY3() - point2.getY();
		// This is a projection onto (cos, sin) of the reference angle, with y taken as the
		// reference Y3 minus the point's y. For example, at angle 0 with reference x 2, a point at
		// x 5 gives 3 and one at x 8 gives 6, so the result is true.
		float dist1 = (x1-origin.getX3()) * FloatMath.cos(origin.getAngle())
					+ y1 * FloatMath.sin(origin.getAngle());
		float dist2 = (x2-origin.getX3()) * FloatMath.cos(origin.getAngle()) 
					+ y2 * FloatMath.sin(origin.getAngle());
				
		// The comparison is strict, so equal distances return false in both orders.
		if(dist1<dist2)
			return true;
		else 
			return false;
	}
}
