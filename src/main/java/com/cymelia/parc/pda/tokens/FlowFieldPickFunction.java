/*
 * Handles a pick on the flow-field display, judged by the first element of the picked list. A
 * FlowFieldObject has its bitmap rendered and becomes the shared FlowFieldObject.instance. On a
 * Bitmap, the mouse position becomes an angle column and a speed row, which are logged with that
 * cell's speed-table entry and drawn as one blue segment around the instance's point. The static
 * instance, canvas and segmentP carry state between calls, so the Bitmap branch relies on an
 * earlier object pick having set the instance.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

/**
* Picks the FlowFieldObject under the mouse, or on a Bitmap draws a segment
* for the speed cell under the mouse.
*/
final class FlowFieldPickFunction implements BinaryFunction {
	
	public Object execute(Object ev, Object mouseEvent) {
		MouseEvent event = (MouseEvent)mouseEvent;
		DList dl = (DList)ev;
		FlowFieldObject.canvas = TokenDisplay.getCanvas();
		if (ev == null)  return null;	
		Object elt = dl.at(0);

		FlowFieldObject tag = null;
		if (elt instanceof FlowFieldObject) { // intercept of real tag
			FlowFieldObject mt = (FlowFieldObject)elt;
			mt.renderBitmap();
			FlowFieldObject.instance = mt;			// set static attribute
			tag = mt;
			return tag;
		}
		else if (elt instanceof Bitmap) {  
			Bitmap b = (Bitmap)elt;  // the bitmap gives the screen origin

			// Horizontal pixel offset from the bitmap origin, divided by pixelScale and truncated;
			// with pixelScale 4, a click 10 px right of the origin gives column 2.
			int col = (int) ( (event.getX() - b.getOriginX()) / FlowFieldObject.pixelScale );

			// Rows count up from the bottom because screen y grows downward: with ridgeSpeedBins
			// 8, pixelScale 4 and a click 12 px below the origin, row = 8 - 3 = 5.
			int row = (int)(FlowFieldObject.ridgeSpeedBins - ( (event.getY() - b.getOriginY() ) / FlowFieldObject.pixelScale ) );

			float rowsMapped =  FlowFieldObject.binToRadians(col);
			float rowsMapped2 = FlowFieldObject.toSpeedBin(row); 

			// The speed table is row-major, so cell (row, col) sits at row*ridgeAngleBins + col.
			Logger.log( decodeLiteral( "") + col + " " + rowsMapped + " " + FloatMath.toDegrees(rowsMapped)
					+ decodeLiteral( "") + row + " " + rowsMapped2
					+ decodeLiteral( "") + FlowFieldObject.instance.speedTable[row*FlowFieldObject.ridgeAngleBins + col]);

			// The previous probe segment is removed and the canvas repainted, so at most one probe
			// segment is shown at a time.
			if (FlowFieldObject.segmentP != null) {
				FlowFieldObject.segmentP.resolveDefault(); // gone
				FlowFieldObject.canvas.repaintCanvas(); // refresh the display
			}

			// center the eventual segment
			float sxo, syo;  // segment offset
			// Shift by half the length rowsMapped2 along angle rowsMapped; the y term has the
			// opposite sign to the x term, matching the flipped rows.
			sxo = FlowFieldObject.instance.getX3() + rowsMapped2*FloatMath.cos(rowsMapped)/2.0F;
			syo = FlowFieldObject.instance.getY3() - rowsMapped2*FloatMath.sin(rowsMapped)/2.0F;
			
			LSegment seg = new LSegment(sxo, syo, rowsMapped, rowsMapped2);
			seg.evaluate(0, TokenDisplay.colorBlue);
			// Kept so the next Bitmap pick can remove this segment.
			FlowFieldObject.segmentP = seg;

			return elt;
	
		}
		// Any other element type yields null.
		return null;

	}

	
  	/**
  	 * Each character is XORed with a key picked by its position modulo 5; positions 4, 9 and so on
  	 * use the default key.
  	 */
  	private static 
  	String decodeLiteral(String encodedLiteral) {
  		char[] chars = encodedLiteral.toCharArray();
  		int n = chars.length;
  		int i = 0;
    	do
    	{
    	  char c = chars[i];
    	  int i1 = 117;
    	  switch (i % 5)
    	  {
    	  
    	   case 0:
    	   i1 = 78;
    	   break;
    	  
    	   case 1:
    	   i1 = 85;
    	   break;
    	  
    	   case 2:
    	   i1 = 71;
    	   break;
    	  
    	   case 3:
    	   i1 = 70;
    	   break;
    	  
    	  }
    	  chars[i] = (char)(c ^ i1);
    	  i++;
    	}
    	while (i < n);
    	return new String(chars);

  	}
  	

}
