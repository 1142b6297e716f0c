package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.model.Node2;

import java.awt.event.MouseEvent;

/**
 * General-purpose selection tool -- selects objects, initiates drags and resizes
 **/
public class SelectTool extends MouseHandler
{
  private SelectionTool canvas;
  private Node2  hitItem = null;
  private DList        selection;
  
  int dragState = 0;

  public SelectTool(SelectionTool canvas)
  {
    this.canvas = canvas;
  }

  public boolean handleDrag(MouseEvent e)
  {
    int d = SelectionTool.debugFlag;

    hitItem    = canvas.pickItemAt(e.getX(), e.getY());
    dragState = 0;

    // Lassoing (when we haven't clicked on any item)
    if(hitItem == null) { 
      canvas.setSelectionList(null);
      canvas.onPenDrag(new PenPoint(e.getX(), e.getY()));
      dragState = 1;
      if(d == 0) return true;
    }

    // Re-sizing the drag rectangle
    if(hitItem instanceof RotateScaleDragRectangle) { 
      canvas.beginResize(e.getX(), e.getY());
      if(d == 0) return true;
    }
      
    // Lassoing (when we already have a selection)
    selection = canvas.getView().getSelection();
      
    if(selection == null) { 
      canvas.captureSelection();
      canvas.onPenDrag(new PenPoint(e.getX(), e.getY()));
      dragState = 1;
      if(d == 0) return true;
    }        

    if(canvas.getView().getSelection().contains(hitItem)) { 
      canvas.onPenDown(new PenPoint(e.getX(), e.getY()));        
      if(d == 0) return true;
    } 

    // otherwise, Lassoing starting from outside the selection box 
    // (when we already have a selection)
    canvas.captureSelection();
    canvas.onPenDrag(new PenPoint(e.getX(), e.getY()));
    dragState = 1;
    return true;
  }

  public boolean handleMove(MouseEvent e)
  {
    if(hitItem instanceof RotateScaleDragRectangle) { 
      canvas.endResize(e.getX(), e.getY());
      if(SelectionTool.debugFlag != 0) {
	canvas.showMenu(); // Show context menu
	canvas.updateDragRect(); //  Updates drag/park rect contents
      }
    } else { 
      canvas.showMenu(); // Show context menu
      canvas.updateDragRect(); //  Updates drag/park rect contents
    }

    if(dragState == 1 && !canvas.finishLasso()) { 
      if(selection != null && hitItem != null) { 
	canvas.setSelectionList(selection);
      }
      canvas.addItem(hitItem);
    }
    return true;
  }
}
