/*
 * Lets the user draw a freehand stroke stored in unscaled document units. startPath begins a
 * PenPath at the first point, sets its colour through setRgb, adds it to the view's document,
 * repaints and reads the current scale. Each mouse move is divided by that scale, truncated and
 * appended when it reaches a new unit position, repainting only the rectangle around the step.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Enables the user to draw arbitrary shapes on the canvas.
 **/
public class StrokeTool extends MouseMotionHandler
{
  private PenPath path = null;
  private SelectionTool canvas;
  private DrawingCanvas view;
  private int lastX, lastY, width, height;
  private float scale;

  public PenPath getPath() { return path; }

  public StrokeTool(SelectionTool canvas) 
  {
    this.canvas = canvas;
    view = canvas.getView();
    width = view.getWidth();
    height = view.getHeight();
  }

  public void startPath(PenPoint firstPoint)
  { 
    lastX = (int)firstPoint.getX();
    lastY = (int)firstPoint.getY();
    path = new PenPath();
    path.setRgb((byte)128,(byte)128,(byte)128);
    firstPoint.setData(path);
    path.add(firstPoint); 
    view.getDocument().addItemMaybeSelect(path, false);
    view.repaint();
    // The scale is read only here, so startPath must run before handleMove; until then the field
    // holds 0.
    scale=canvas.getScale();
  }

  public boolean handleMove(MouseEvent e)
  {
    // Example: scale 2 and event (21,9) give point (10,4).
    float fx = e.getX()/scale;
    float fy = e.getY()/scale;
    int x = (int)fx;
    int y = (int)fy;
    Rectangle r;

    if(x != lastX || y != lastY) {
      PenPoint last = new PenPoint(x, y, path); 
      path.add(last); 
      // Multiplying by scale turns the step back into pixels. Example: last (10,4) and new (12,4)
      // at scale 2 give (20,8,4,0).
      r = new Rectangle((int)(Math.min(x, lastX) * scale), 
			(int)(Math.min(y, lastY) * scale), 
			(int)(Math.abs(x-lastX) * scale), 
			(int)(Math.abs(y-lastY) * scale));
      // Growing by 2 turns that example into (18,6,8,4), so a zero-height step still repaints an
      // area.
      r.grow(2, 2);
      view.repaint(r);
      lastX = x; lastY = y;
    } 
    return true;
  } 
}
