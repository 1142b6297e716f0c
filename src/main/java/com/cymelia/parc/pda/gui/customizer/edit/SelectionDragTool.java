/*
 * Drags the current selection with the pointer. startAt fixes the anchor point, begins a new trace
 * path and copies the selection bounds. Each handleMove then shifts the selection by the offset
 * since the previous event and records that point in the trace. Coordinates stay in window units
 * throughout.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

public class SelectionDragTool extends MouseMotionHandler {

  protected PenPath path = new PenPath();

  protected DrawingCanvas view = null;
  protected SelectionTool editor = null;

  private BoundsHolder startBounds = null;
  
  private BoundingBoxDelegate bounds = new BoundingBoxDelegate();

  private BoundsHolder lastBounds = null;

  private int startX;
  private int startY;

  private float scale = 1;

  public SelectionDragTool(SelectionTool parent) {
      editor = parent;
      view = editor.getCanvas();
  }

  public void setScale(float newScale) {
      scale = newScale;
  }

  public void startAt(PenPoint point) {
      startX = (int) point.getX();
      startY = (int) point.getY();
      path = new PenPath();
      point.setData(path);
      path.add((Object) point);
      startBounds = new BoundingBoxDelegate(view.getSelectionBounds());
  }

  public PenPath getPath() {
      return path;
  }

  public boolean handleMove(MouseEvent e) {
      int thisX = e.getX();
      int thisY = e.getY(); 
      // An identical position returns early, so no zero move, repaint or duplicate point is
      // issued.
      if ((thisX == startX) && (thisY == startY)) return true; 
          
      PenPoint p = new PenPoint(thisX,thisY, path);
      path.add((Object) p);
      view.moveSelection(thisX - startX, thisY - startY);

      view.repaint();
        
      // Advancing the anchor makes each move incremental: going from (100,50) to (104,47) calls
      // moveSelection(4,-3), and a later (106,47) adds only (2,0).
      startX = thisX;
      startY = thisY;
        
      return true;
  }

}
