/*
 * Records a freehand stroke. startPath starts a new PenPath at the first point and adds it to the
 * view's document, passing false to addItemMaybeSelect. Each move is divided by the scale,
 * truncated to whole units and appended when it differs from the last position, repainting only
 * the pixel rectangle spanning that step.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ScaledStrokeTool extends MouseMotionHandler
{
  protected PenPath path = new PenPath();
  private SelectionTool canvas;
  private DrawingCanvas view;
  private int lastX, lastY, width, height;
  private float scale;

  public ScaledStrokeTool(SelectionTool canvas) 
  {
    this.canvas = canvas;
    view = canvas.getView();
    width = view.getWidth();
    height = view.getHeight();
  }

  public void setScale(float scale) { this.scale = scale; }

  public void startPath(PenPoint firstPoint)
  { 
    lastX = (int)firstPoint.getX();
    lastY = (int)firstPoint.getY();
    path = new PenPath(); 
    firstPoint.setData(path);
    path.add(firstPoint); 
    view.getDocument().addItemMaybeSelect(path, false);
  }

  public PenPath getPath() { return path; }
  
  public boolean handleMove(MouseEvent e)
  {
    // The scale comes only from setScale, which must be called before moves arrive.
    float fx = e.getX()/scale;
    float fy = e.getY()/scale;
    int x = (int)fx;
    int y = (int)fy;
    Rectangle r;

    // Example: scale 2 and event (21,9) give point (10,4); a later event at (20,8) maps to the
    // same point and is skipped.
    if(x != lastX || y != lastY) {
      PenPoint last = new PenPoint(x, y, path); 
      path.add(last); 
      r = new Rectangle((int)(Math.min(x, lastX) * scale), 
			(int)(Math.min(y, lastY) * scale), 
			(int)(Math.abs(x-lastX) * scale), 
			(int)(Math.abs(y-lastY) * scale));
      // The extra 2 pixels per side give straight horizontal or vertical steps a non-empty repaint
      // area.
      r.grow(2, 2);
      view.repaint(r);
      lastX = x; lastY = y;
    } 
    return true;
  } 
}
