/*
 * Orders CornerPoint objects by ascending index; equal indices compare false both ways.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;

public class CornerPointComparator implements BinaryPredicate {
	
	public boolean execute(Object point0, Object point1)
	{
		return ( ((CornerPoint)point0).index < ((CornerPoint)point1).index );
	}
}
