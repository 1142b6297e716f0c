/*
 * A JGL binary function that receives a DList and a MouseEvent, logs each list element in order,
 * then logs the event's x and y coordinates. It returns the same list.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

final class ListDumpFunction implements BinaryFunction
	{
          final PageEditorPanel owner;


	ListDumpFunction( PageEditorPanel owner)
		{
		super();

		this.owner = owner;
		}



	/**
	*	Executes this binary function.
	*	@param first Object, should be a DList.
	*	@param second Object, should be a MouseEvent.
	*/
	public Object execute( Object first, Object second)
		{
              // With mode 0, the loop alternates between checking for another element and logging
              // it; once the elements run out, it logs the coordinates and returns.
              int r = ListHandler.mode;
		DList list = (DList)first;
		Enumeration e = list.elements();
		boolean checkNext = (r == 0);
		while( true)
			{
			Object next;
			if( checkNext)
				{
				if( e.hasMoreElements())
					{
					checkNext = false;
					continue;
					}
				// second must be a MouseEvent, or this cast throws ClassCastException; first must
				// be a DList for the same reason.
				MouseEvent event = (MouseEvent)second;
				com.cymelia.parc.pda.util.Logger.log( new StringBuffer( decode( "")).append(event.getX()
                        ).append( decode( "")).append( event.getY()).toString());
				next = list;
				if( r == 0) return list;
				}
			else
				{
				next = e.nextElement();
				}
			com.cymelia.parc.pda.util.Logger.log( next.toString());
			checkNext = true;
			}
		}


          // XOR-decodes an obfuscated string literal
          private static String decode( String encoded) {
                  // Each character is XORed with one of five keys picked by its index modulo 5;
                  // for example, index 6 gives 6 % 5 = 1 and key 94.
                  char[] ca = encoded.toCharArray();
                  int n = 0;
                  int l = ca.length;
                  do {
                      if (l > 1 ? n >= l : n != 0) return new String(ca);
                      for(;;) {
                          int key;
                          switch (n % 5) {
                              case 0: key = 33; break;
                              case 1: key = 94; break;
                              case 2: key = 46; break;
                              case 3: key = 42; break;
                              default: key = 103; break;
                          }
                          ca[n] = (char) (ca[n] ^ key);
                          n++;
                          if (l != 0) break;
                      }
                  } while( true);
          }


	}
