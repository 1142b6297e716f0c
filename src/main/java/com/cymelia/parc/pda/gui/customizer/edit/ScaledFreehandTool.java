/*
 * Captures freehand strokes in the same way as FreehandTool, except that the scale is pushed in
 * from outside through setScale, and startAt neither sets a colour nor repaints. The path is
 * created at construction and replaced by each startAt, so getPath never returns null.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ScaledFreehandTool extends MouseMotionHandler {

    private SelectionTool editor = null;

    private DrawingCanvas view = null;

    private int startX;
    private int startY;
    private int width;
    private int height;

    private float scale;

    protected PenPath path = new PenPath();

    public ScaledFreehandTool(SelectionTool parent) {
        editor = parent;
        view = editor.getCanvas();
        width = view.getWidth();
        height = view.getHeight();
        
    }

    /**
     * Set this to a nonzero value before moves arrive, because handleMove divides the event
     * coordinates by it.
     */
    public void setScale(float newScale) {
        scale = newScale;
    }

    public void startAt(PenPoint point) {
        startX = (int) point.getX();
        startY = (int) point.getY();
        path = new PenPath();
        point.setData(path);
        path.add((Object) point);
        view.getDocument().addItemMaybeSelect(path, false);
    }

    public PenPath getPath() {
        return path;
    }

    public boolean handleMove(MouseEvent e) {
      // e is in window coordinates, which need to be scaled to document coordinates
      int thisX = (int)(e.getX()/scale);
      int thisY = (int)(e.getY()/scale); 
      // A move that rounds to the same document point adds nothing, so consecutive duplicate
      // points never enter the path.
      if ((thisX != startX) || (thisY != startY)) {
        
        PenPoint p = new PenPoint(thisX,thisY, path);
        path.add((Object) p);
        Rectangle bounds = new Rectangle((int) (Math.min(thisX, startX)*scale), (int) (Math.min(thisY, startY)*scale), 
				       (int) (Math.abs(thisX - startX)*scale), 
				       (int) (Math.abs(thisY - startY)*scale));
        
        bounds.grow(2,2);
        // Only the dirty box is repainted, and grow(2,2) widens a segment with zero width or
        // height, for example to a height of 4, so that it still covers a visible strip.
        view.repaint(bounds); 
        startX = thisX;
        startY = thisY;
        
      }
      return true;
    }

        

}
