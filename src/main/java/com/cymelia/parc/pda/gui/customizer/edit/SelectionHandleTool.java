/*
 * Handles a press on one handle of a selection rectangle and, when the press qualifies, registers
 * a ResizeTool on the canvas drag listener to carry out the drag. Handle 1 qualifies near the
 * rectangle's edge, handles 0 and 2 qualify when the hit item is already selected, and any other
 * index does nothing. A press that does not qualify hands this tool to the editor as an overlay
 * and deactivates it, and handleMove then tears down only an active tool.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.MouseEvent;

	public class SelectionHandleTool extends MouseHandler {

		protected SelectionTool editor = null;

		protected DrawingCanvas view = null;

		protected int handleIndex = 0;

		protected ResizeTool moveAction = null;
		
		protected SelectionRectangle selection;
		
    	float scale ;
    	
    	protected boolean active = true;
    	
		public SelectionHandleTool(SelectionTool parent, int index) {
			editor = parent;
			view = editor.getCanvas();
			handleIndex = index;
		}

        
		/**
		 * Determine if point is within selection bounds, or resize corresponding
		 * side after mouse is dragged.
		 * 
		 * @param e -
		 *                   the mouse event.
		 */
        
		public boolean handleDrag(MouseEvent e) {
		  // The mode is 5 plus the handle index, for example mode 6 for handle 1.
		  editor.setMode(5+handleIndex);      
		  scale = editor.getScale();
		  // window coords
		  int dragX = e.getX();
		  int dragY = e.getY();
		  // compute point in source document coordinates
		  int docX = (int)(e.getX()/scale);
		  int docY = (int)(e.getY()/scale);
		  
		  if ((handleIndex!=0)&&(handleIndex!=2)) {
		    if (handleIndex==1) {
		      // setSelection must be called beforehand; measure is compared against the canvas max
		      // zoom in document coordinates, and the last point is stored in document units as
		      // well.
		      if (selection.measure(docX,docY) < view.getMaxZoom()) {
		        view.setLastX(docX);
		        view.setLastY(docY);
		      
		        moveAction = new ResizeTool(editor, handleIndex);
		        view.getDragMotionListener().addPrimary(moveAction);
		        moveAction.startResize(selection);
		        view.setSelectionBounds((BoundsHolder) null);
		        return true;
		      }
		      // not near the bound
		      editor.addOverlay(this);
		      view.removeFromSelection(selection);
		      view.repaint();
		      this.active = false;
		      return false;
		    }
		    return true;
		  }
		  
		  // This branch works in window coordinates and casts the selection bounds to
		  // BoundingBoxDelegate, so any other BoundsHolder type would throw ClassCastException.
		  if (view.getSelection().contains(
		          view.getDocument().findItemAt(dragX, dragY,
			          view.getMaxZoom()))) {
		    view.setLastX(dragX);
		    view.setLastY(dragY);
		    view.setSelectionBounds(((BoundingBoxDelegate) view.getSelectionBounds()).getCurrentPoint());
		    moveAction = new ResizeTool(editor, handleIndex);
		    view.getDragMotionListener().addPrimary(moveAction);
		    return true;
		  }
		  editor.addOverlay(this);
		  this.active = false;
		  return false;
		}

		public boolean handleMove(MouseEvent e) {
		    
			if (this.active) {
				view.removeFromSelection(selection);
				view.getSelectionMouseListener().removePrimary(this);
				view.getDragMotionListener().removePrimary(moveAction);
				editor.showMenu();
			}
			
    		return this.active;
		}

  /**
    * The selection rectangle that we're manipulating
  **/

  public void setSelection(SelectionRectangle rect) {
	selection = rect;
  }

}
