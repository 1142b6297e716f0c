/*
 * Routes a press-and-release gesture to the owning SelectionTool according to what lies under the
 * pointer at press time: empty space, a RotateScaleDragRectangle, or another token. handleDrag
 * stores the hit token so that handleMove can finish the same gesture, so the two must be called
 * in that order.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.model.Node2;

import java.awt.event.MouseEvent;

	public  class DragSelectTool extends MouseHandler {

		private SelectionTool editor = null;
		private Node2 target = null;

		public DragSelectTool(SelectionTool parent) {  
			editor = parent;
		}

		public boolean handleDrag(MouseEvent e) {
		  
		  // The hit is kept in a field because handleMove chooses how to finish the gesture from
		  // this press-time token.
		  target = editor.findTokenAt(e.getX(), e.getY());
		  
		  if(target == null) {
		    editor.onTouchDown(e.getX(), e.getY());
		    return true;
		  } if (target instanceof RotateScaleDragRectangle) {
	        editor.startRectDrag(e.getX(), e.getY());
	        return true;
	      } else {
		    editor.onPenDown(new PenPoint(e.getX(), e.getY()));
		    return true;	
		  }
		}

		public boolean handleMove(MouseEvent e) {
          
          if (target instanceof RotateScaleDragRectangle) {
           editor.finishRectDrag(e.getX(), e.getY());
           return true;
          }             
		  editor.finishEraseStroke(target);
		  editor.showMenu();
		  return true;
    	}

	}
