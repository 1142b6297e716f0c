package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Builds an ExtendedEdge from the selected element list and highlights the
 * strongest edges of its chain.
 */

final class EdgeBuilderFunction implements BinaryFunction {
	
	public Object execute( Object ev, Object mouseEvent) {
		boolean r = RelatedToken.debugEnabled;

		MouseEvent event = (MouseEvent)mouseEvent;
		DList selectedElementList = (DList)ev;

		ExtendedEdge e;

		// clear out any previous prospective segments
		if (ExtendedEdge.sentinelList != null) {
			Enumeration se = ExtendedEdge.sentinelList.elements();
			while (se.hasMoreElements()) {

				e = (ExtendedEdge)se.nextElement();
				e.resolveDefault();
				e.evaluateDefault(4194304L);
			}
		}
		ExtendedEdge.sentinelList = new DList();

		ExtendedEdge.canvas = TokenDisplay.getCanvas();
		Logger.log( decodeLiteral( ""));

		if (ev == null) {
			Logger.log(decodeLiteral( ""));
			return null;
		}

		if (ev instanceof DList) {
			DList l = (DList)ev;

			TokenDisplay.displayList(l);
			if (l.size() >= 2) { // at least two points
				// create and decide:
				ExtendedEdge chopped = new ExtendedEdge(l);
				ExtendedEdge.history = chopped.getChain();  // this is an accessor to the chain.
				if (ExtendedEdge.history.size() == 0) { // no winner?
					chopped.evaluate(0, TokenDisplay.colorPink);
					chopped.evaluate(4194304L, TokenDisplay.colorPink);
					ExtendedEdge.sentinelList.add(chopped);
					if (!r) return null;
				}
				// highlight the strongest edge pieces:
				ExtendedEdge previous = null;
				ExtendedEdge follower = null;
				Enumeration en = ExtendedEdge.history.elements();  // look through edge chain
				while ( en.hasMoreElements()) {
					ExtendedEdge win = (ExtendedEdge)en.nextElement();
					win.printState2();
					if (en.hasMoreElements() ) {
						follower = (ExtendedEdge)en.nextElement();
						((DListIterator)en).retreat();  // step back again
						if (r) follower = null;
					}
					else follower = null;
					// is win in fact a winner?
					if ( ExtendedEdge.isStrongest(previous, win, follower) ) {
						win.evaluate(0, TokenDisplay.colorMagenta);
						win.evaluate(4194304L, TokenDisplay.colorMagenta);
						ExtendedEdge.sentinelList.add(win);  // now sentinel list
					}  // end if
					previous = win;
				}  // end while
			}
			return null;

		}
		return null;
	}

	
  	private static 
  	String decodeLiteral(String encodedLiteral) {
  		char[] chars = encodedLiteral.toCharArray();
  		int n = chars.length;
  		int i = 0;
    	do
    	{
    	  char c = chars[i];
    	  int i1 = 55;
    	  switch (i % 5)
    	  {
    	  
    	   case 0:
    	   i1 = 71;
    	   break;
    	  
    	   case 1:
    	   i1 = 114;
    	   break;
    	  
    	   case 2:
    	   i1 = 3;
    	   break;
    	  
    	   case 3:
    	   i1 = 45;
    	   break;
    	  
    	  }
    	  chars[i] = (char)(c ^ i1);
    	  i++;
    	}
    	while (i < n);
    	return new String(chars);

  	}
  	

}
