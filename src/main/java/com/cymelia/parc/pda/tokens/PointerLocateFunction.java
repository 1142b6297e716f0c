/*
 * Maps the mouse position over the shared field bitmap to a grid cell and hands the values derived
 * from that cell to FlowFieldObject.drawSegments. The static fieldBitmap and fieldPixelScale fix
 * the grid, and the picked element is only returned.
 */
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

		// The column is the horizontal offset from fieldBitmap's origin divided by
		// fieldPixelScale, truncated.
		int col = (int) ( (event.getX() - FlowFieldObject.fieldBitmap.getOriginX()) / FlowFieldObject.fieldPixelScale );

		// The row is flipped to count from the bottom: with speedBins 10 and fieldPixelScale 3, a
		// click 9 px below the origin gives row 7.
		int row = (int)(FlowFieldObject.speedBins - ( (event.getY() - FlowFieldObject.fieldBitmap.getOriginY() ) / FlowFieldObject.fieldPixelScale ) );
		
		// The column goes through binToAngle and the row through toAngleBin; both results are
		// logged and drawn.
		float rowsMapped = FlowFieldObject.binToAngle(col);
		float rowsMapped2 = FlowFieldObject.toAngleBin(row); 

		Logger.log( decodeLiteral( "") + col + " " + rowsMapped + " " + FloatMath.toDegrees(rowsMapped)
				+ decodeLiteral( "") + row + " " + rowsMapped2);

		FlowFieldObject.drawSegments(rowsMapped, rowsMapped2);
		return elt;

	}

	
  	/**
  	 * Each character is XORed with a key chosen by its position modulo 5.
  	 */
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
