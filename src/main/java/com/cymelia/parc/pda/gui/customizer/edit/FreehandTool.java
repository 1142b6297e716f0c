/*
 * Records a freehand pen stroke into the shared document while the pointer moves. startAt must run
 * first: it creates the PenPath, adds it to the document and fixes the scale that handleMove uses
 * to convert each later window event into document coordinates. getPath hands the finished path to
 * other tools.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class FreehandTool extends MouseMotionHandler {

  private SelectionTool editor = null;

  private DrawingCanvas view = null;

  private PenPath path = null;
  private int startX;
  private int startY;
  private int width;
  private int height;

  private float scale;

  public FreehandTool(SelectionTool parent) {
      editor = parent;
      view = editor.getCanvas();
      width = view.getWidth();
      height = view.getHeight();
      
  }

  public void startAt(PenPoint point) {
      startX = (int) point.getX();
      startY = (int) point.getY();
      path = new PenPath();
      path.setRgb(Byte.MIN_VALUE, Byte.MIN_VALUE, Byte.MIN_VALUE);
      point.setData(path);
      path.add((Object) point);
      view.getDocument().addItemMaybeSelect(path, false);
      view.repaint();
      // Scale is read once per stroke, so a zoom change in the middle of a stroke does not change
      // how later points are converted.
      scale = editor.getScale();
  }

  public boolean handleMove(MouseEvent e) {
    // e is in window coordinates, which need to be scaled to document coordinates
    int thisX = (int)(e.getX()/scale);
    int thisY = (int)(e.getY()/scale);
    if ((thisX != startX) || (thisY != startY)) {
      PenPoint p = new PenPoint(thisX,thisY, path);
      path.add((Object) p);
      // Only the new segment's box is repainted, mapped back to window pixels; for example, scale
      // 2 with points (18,10) and (20,10) gives (36,20,4,0), which grows to (34,18,8,4).
      Rectangle bounds = new Rectangle((int) (Math.min(thisX, startX)*scale), (int) (Math.min(thisY, startY)*scale), 
				       (int) (Math.abs(thisX - startX)*scale), 
				       (int) (Math.abs(thisY - startY)*scale));
      bounds.grow(2,2);
      view.repaint(bounds); 
      startX = thisX;
      startY = thisY;
      
    };
    
    return true;
  }

  public PenPath getPath() {
      return path;
  }

      

}
