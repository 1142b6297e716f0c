/*
 * Resets the shared command queue, has the first entry of the clicked-items list log itself, and
 * returns that list unchanged; the list must hold at least one entry.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.model.Node2;

final class RefreshHandler implements BinaryFunction
{
	/* (non-Javadoc)
	 * @see com.objectspace.jgl.BinaryFunction#execute(java.lang.Object, java.lang.Object)
	 */
	public Object execute(Object a, Object b)
	{
		DList clickedPoints = (DList)a;
		Node2 node = (Node2)clickedPoints.at(0);
		
		TokenDisplay.commandQueue.reset();
		
		node.logSelf();
		
		return clickedPoints;
	}
}
