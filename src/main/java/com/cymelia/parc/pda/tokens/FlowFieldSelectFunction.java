/*
 * Selects a flow-field object when the first picked element is a FlowFieldObject. It erases the
 * ridges drawn for the previously selected instance and clears the new object's segments. It then
 * logs three of the new object's ridge values and makes it the shared FlowFieldObject.instance. A
 * null list or any other element yields null.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

/**
* Selects the FlowFieldObject under the mouse and logs its ridge values.
*/
final class FlowFieldSelectFunction implements BinaryFunction {
	
	public Object execute(Object ev, Object mouseEvent) {
		MouseEvent event = (MouseEvent)mouseEvent;
		DList dl = (DList)ev;
		FlowFieldObject.canvas = TokenDisplay.getCanvas();
		if (ev == null)  return null;	
		Object elt = dl.at(0);

		FlowFieldObject tag = null;
		if (elt instanceof FlowFieldObject) { // intercept of real tag
			FlowFieldObject mt = (FlowFieldObject)elt;

			// No instance exists before the first selection, so there is nothing to erase then.
			if (FlowFieldObject.instance != null) {
				FlowFieldObject.instance.eraseRidges();
			}
			mt.clearSegments();
			// Reads ridgeValues entries 2, 5 and 8, so the array must hold at least nine values.
			Logger.log( decodeLiteral( "") 
				+ mt.ridgeValues[2] + decodeLiteral( "") 
				+ mt.ridgeValues[5] 
				+  decodeLiteral( "") + mt.ridgeValues[8]);

			// Set only after the erase above, so that erase acts on the old selection.
			FlowFieldObject.instance = mt;			// set static attribute
			tag = mt;
		}
		return tag;

	}

	
  	/**
  	 * XORs each character with a key chosen by its position modulo 5, using the default key at
  	 * positions 4, 9, …
  	 */
  	private static 
  	String decodeLiteral(String encodedLiteral) {
  		char[] chars = encodedLiteral.toCharArray();
  		int n = chars.length;
  		int i = 0;
    	do
    	{
    	  char c = chars[i];
    	  int i1 = 28;
    	  switch (i % 5)
    	  {
    	  
    	   case 0:
    	   i1 = 20;
    	   break;
    	  
    	   case 1:
    	   i1 = 66;
    	   break;
    	  
    	   case 2:
    	   i1 = 100;
    	   break;
    	  
    	   case 3:
    	   i1 = 41;
    	   break;
    	  
    	  }
    	  chars[i] = (char)(c ^ i1);
    	  i++;
    	}
    	while (i < n);
    	return new String(chars);

  	}
  	

}
