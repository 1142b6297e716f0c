/*
 * Pairs an arbitrary object with a geometry Point in public mutable fields.
 */
package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.geometry.Point;

public class PointedValue {
	
	public Object value;
	public Point point;
	
	public PointedValue(Object o, Point pt) { value = o; point = pt;  }
}
