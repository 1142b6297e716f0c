/*
 * Records a freehand line in unscaled page coordinates while the view is drawn at a scale.
 * startPath divides the first point by the scale, starts a pink PenPath with it and passes the
 * path to addItemMaybeSelect with false. Each move to a new unscaled position appends a point and
 * repaints just the pixel rectangle spanning that step. setScale must come before startPath and
 * moves, as both divide by the scale.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Draws a scaled, pink path on the page.
 **/

public class ScaledLineTool extends MouseMotionHandler
{
  private float scale;
  
  private SelectionTool canvas;
  private PenPath path = null;

  protected int curX, curY;
  protected int lastX, lastY;
  protected PenPoint point;
  protected Rectangle dirty;
  protected DrawingCanvas view;

  public ScaledLineTool(SelectionTool canvas) 
  {
    this.canvas = canvas;
    view = canvas.getView();
  }

  public boolean handleMove(MouseEvent e)
  {
    curX = (int)(e.getX()/scale);
    curY = (int)(e.getY()/scale);

    // Positions are truncated to ints, so moves within one unscaled unit add no point.
    if(curX != lastX || curY != lastY) { 
      point = new PenPoint(curX, curY, path);

      path.add(point);

      // Coordinates are multiplied back by scale for repainting. Example: scale 2, last (10,10),
      // current (13,8) gives (20,16,6,4).
      dirty = new Rectangle((int)(Math.min(curX, lastX)*scale),
			    (int)(Math.min(curY,lastY)*scale), 
			    (int)(Math.abs(curX-lastX)*scale), 
			    (int)(Math.abs(curY-lastY)*scale));
      // Growing by 2 on each side turns the example into (18,14,10,8) and gives purely horizontal
      // or vertical steps a non-zero area.
      dirty.grow(2,2);
      view.repaint(dirty);

      lastX = curX; lastY = curY;
    }
    
    return true;
  } 

  public void setScale(float scale) { this.scale = scale; }

  public void startPath(PenPoint firstPoint)
  {
    firstPoint.setX(firstPoint.getX()/scale);
    firstPoint.setY(firstPoint.getY()/scale);

    lastX = (int)firstPoint.getX();
    lastY = (int)firstPoint.getY();
    path = new PenPath();
    firstPoint.setData(path);
    path.add(firstPoint);
    path.setColor(Color.pink);
    canvas.getView().getDocument().addItemMaybeSelect(path, false);
  }

  public PenPath getPath() { return path; }
}
