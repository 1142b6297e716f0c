/*
 * Drags the current selection by following mouse moves while active is true. startPath sets the
 * last position to the first point, starts a new PenPath holding it and takes the selection
 * bounds. Each later move to a new pixel appends a point, shifts the selection by the difference
 * from the last position, repaints and updates that position.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

/**
 * Handles translation of selected graphics while active.
 **/

public class MoveTool extends MouseMotionHandler
{
  protected PenPath path = new PenPath();
  protected DrawingCanvas view;
  protected SelectionTool canvas;

  private BoundsHolder bounds = null;
  private BoundingBoxDelegate boxDelegate = new BoundingBoxDelegate();
  private BoundsHolder originBounds = null;
  private int lastX, lastY;
  private float scale = 1.0f;

  /**
   * Moves are ignored while false; this class never sets it, so the caller turns it on.
   */
  public boolean active = false;

  public MoveTool(SelectionTool canvas) 
  {
    this.canvas = canvas;
    view = canvas.getView();
  }

  public void setScale(float scale) { this.scale = scale; }

  public void startPath(PenPoint firstPoint)
  { 
    lastX = (int)firstPoint.getX();
    lastY = (int)firstPoint.getY();
    path = new PenPath();
    firstPoint.setData(path);
    path.add(firstPoint); 
    bounds = new BoundingBoxDelegate(view.getSelectionBounds());
    
  }

  public boolean handleMove(MouseEvent e)
  {
    if(active) {  
      int x = e.getX();
      int y = e.getY();

      // A move to the same pixel adds no point and no shift. Example: last (10,10) and event
      // (13,8) move the selection by (3,-2).
      if(x != lastX || y != lastY) {
	PenPoint last = new PenPoint(x, y, path); 
	path.add(last); 
	view.moveSelection(x-lastX, y-lastY);
	view.repaint();
	lastX = x; lastY = y;
      }
    }
    return true;
  } 
}
