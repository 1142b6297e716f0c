/*
 * Ordering predicate for JGL sorts: true when the first Node2 measures strictly less than the
 * second from the fixed point (sortX, sortY).
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.model.Node2;

public class CoordinateComparator implements BinaryPredicate
{
	final SelectionTool owner;
	int sortX, sortY;

	public CoordinateComparator(SelectionTool owner_, int x, int y)
	{
		owner = owner_;
		sortX = x;
		sortY = y;
	}

	public boolean execute(Object o1, Object o2)
	{
		if (((Node2) o1).measure(sortX, sortY)
			< ((Node2) o2).measure(sortX, sortY))
			return true;
		return false;
	}
}
