package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

/**
* Maps the mouse position on the flow field to a grid cell, logs the cell's
* values and passes them on to FlowFieldObject.
*/
final class PointerLocateFunction implements BinaryFunction {
	
	public Object execute(Object ev, Object mouseEvent) {
		MouseEvent event = (MouseEvent)mouseEvent;
		DList dl = (DList)ev;
		FlowFieldObject.canvas = TokenDisplay.getCanvas();
		if (ev == null)  return null;	
		Object elt = dl.at(0);

		int col = (int) ( (event.getX() - FlowFieldObject.fieldView.getOriginX()) / FlowFieldObject.cellSize );

		int row = (int)(FlowFieldObject.rowCount - ( (event.getY() - FlowFieldObject.fieldView.getOriginY() ) / FlowFieldObject.cellSize ) );
		
		float rowsMapped = FlowFieldObject.gridColumnValue(col);
		float rowsMapped2 = FlowFieldObject.gridRowValue(row); 

		Logger.log( decodeLiteral( "") + col + " " + rowsMapped + " " + FloatMath.convertAngle(rowsMapped)
				+ decodeLiteral( "") + row + " " + rowsMapped2);

		FlowFieldObject.locate(rowsMapped, rowsMapped2);
		return elt;

	}

	
  	private static 
  	String decodeLiteral(String encodedLiteral) {
  		char[] chars = encodedLiteral.toCharArray();
  		int n = chars.length;
  		int i = 0;
    	do
    	{
    	  char c = chars[i];
    	  int i1 = 77;
    	  switch (i % 5)
    	  {
    	  
    	   case 0:
    	   i1 = 46;
    	   break;
    	  
    	   case 1:
    	   i1 = 85;
    	   break;
    	  
    	   case 2:
    	   i1 = 21;
    	   break;
    	  
    	   case 3:
    	   i1 = 119;
    	   break;
    	  
    	  }
    	  chars[i] = (char)(c ^ i1);
    	  i++;
    	}
    	while (i < n);
    	return new String(chars);

  	}
  	

}
