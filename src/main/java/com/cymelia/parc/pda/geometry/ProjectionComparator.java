/*
 * Orders points by their signed projection onto the heading of an origin OrientedPoint, with y
 * differences negated, acting as a less-than predicate for JGL sorting.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.math.FloatMath;

class ProjectionComparator implements BinaryPredicate {
	OrientedPoint origin;
	
	public ProjectionComparator(OrientedPoint e) {
		this.origin = e;
	}
	
	public boolean execute(Object lhs, Object rhs) {
		Point v1 = (Point) lhs;
		Point v2 = (Point) rhs;
		float deltaX1 = v1.getX3() - origin.getX3();
		float deltaY1 = origin.getY3() - v1.getY3();
		float deltaX2 = v2.getX3() - origin.getX3();
		float deltaY2 = origin.getY3() - v2.getY3();
		// Example: with the origin at (0,0) and heading 0, x = -1 projects to -1 and sorts before
		// x = 3; equal projections return false.
		if (deltaX1 * FloatMath.cos(origin.getAngle()) + deltaY1 * FloatMath.sin(origin.getAngle()) 
				< 
			deltaX2 * FloatMath.cos(origin.getAngle()) + deltaY2 * FloatMath.sin(origin.getAngle())) {
			return true;
		} else {
			return false;
		}
	}
		
}
