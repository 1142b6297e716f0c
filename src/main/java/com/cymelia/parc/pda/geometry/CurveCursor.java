package com.cymelia.parc.pda.geometry;

import java.util.Enumeration;

/**
 * Common interface for iterators over curves.
 * Besides enumerating points, it gives the start, middle and end points
 * and can step backwards.
 * <P>
 */

public interface CurveCursor extends Enumeration, Cloneable {

	public Locatable getStartPoint();

	public Locatable getMiddlePoint();

	public Locatable getEndPoint();

	public Locatable takePreviousPoint();

	public boolean isPastEnd();
	
	public int getIndex();
	
	public int getCount();

	/**
	 * @return a copy of this cursor.
	 */
	public Object clone();

}
