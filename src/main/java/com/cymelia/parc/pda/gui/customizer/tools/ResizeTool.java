/*
 * Transforms the selection on mouse moves in one of three modes fixed at construction. Mode 0
 * rotates and repaints only a square computed up front, and mode 2 zooms at the cursor and
 * repaints all. Mode 1 needs beginResize first: it picks an anchor edge or corner opposite the
 * grabbed handle, stores per-axis directions, sets the anchor as the view's last point and grabs
 * the selection list. Each move then scales every SmoothCurveSink in that list by the cursor's
 * distance from the anchor relative to the box size.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

  // mode: 0 => rotate
  // mode: 1 => resize
  // mode: 2 => zoom
public class ResizeTool extends MouseMotionHandler
{
  private SelectionTool canvas;
  private DrawingCanvas view;
  private int mode; 

  private SelectionRectangle selectionRect;
  private int dirX, dirY;
  private float anchorX, anchorY;
  private DList selectedItems;
  private Enumeration iterator;
  private BoundsHolder bounds= null;
  private Rectangle dirtyRect; 
  private float zoom;

  public ResizeTool(SelectionTool canvas, int mode) 
  {
    this.canvas = canvas;
    view = canvas.getView();
    zoom = canvas.getScale();
    
    // For every mode except 1 the bounds and repaint square are built here; later, only mode 0
    // uses the square.
    if(mode != 1) { 
      bounds = view.findSelectionBounds(); 
      
      Point lp = view.getLastPoint();
      // Estimate how far the bounds may reach while turning around the last point
      float dist = Math.max(Math.max(lp.getX() - bounds.red(), bounds.blue() - lp.getX()), 
		       Math.max(lp.getY() - bounds.green(), bounds.alpha() - lp.getY()));
      
      // The square is centred on the last point with side 4*dist, scaled by zoom. Example: last
      // point (50,50), x bounds 30..80 and y bounds 40..60 give distances 20, 30, 10 and 10, so
      // dist is 30 and at zoom 1 the square is (-10,-10,120,120).
      dirtyRect = new Rectangle((int)((lp.getX() - 2*dist) * zoom), 
				(int)((lp.getY() - 2*dist) * zoom),
				(int)(4*dist * zoom),  
				(int)(4*dist * zoom));
    }
    this.mode = mode;
  }
    
  public boolean handleMove(MouseEvent e)
  {
    if(mode == 0) {
      view.rotateSelection(e.getX(), e.getY());
      view.paintImmediately(dirtyRect);
    } 
    if(mode == 2) {
      view.zoomSelectionAt(e.getX(), e.getY());
      view.repaint();
    }
    
    // rescales the selected curves
    if(mode == 1) {
      // Dividing by zoom turns cursor pixels into unscaled coordinates.
      int x = (int)(e.getX()/zoom);
      int y = (int)(e.getY()/zoom);

      // Each factor is the cursor's distance from the anchor over the box size. Example: anchorX
      // 100, width 50, x 175 gives fx 1.5; abs keeps it positive when the cursor crosses the
      // anchor.
      float fx = (float)(Math.abs(x-anchorX)/(float)selectionRect.getBoxWidth());
      float fy = (float)(Math.abs(y-anchorY)/(float)selectionRect.getBoxHeight());

      iterator = selectedItems.elements();
	  
      while(iterator.hasMoreElements()) {
	Node2 elem = (Node2)iterator.nextElement();
	
	if(elem instanceof SmoothCurveSink) {
	  SmoothCurveSink curve = (SmoothCurveSink)elem;

	  // Corner handles set both directions, so one call scales both axes and continue skips the
	  // single-axis calls.
	  if(dirX !=0 && dirY != 0) {
	    curve.cubicToPoint(fx, fy, view.getLastPoint());
	    continue;
	  }	    		
	  if(dirX !=0) {
	    curve.curveToPoint(fx, view.getLastPoint());
	  }
	  if(dirY != 0) {
	    curve.quadToPoint(fy, view.getLastPoint());
	  }
	}
      }
      // The unscaled cursor becomes the view's last x and y.
      view.setLastX(x);
      view.setLastY(y);
      view.repaint();
    }
    return true;
  }

  public void beginResize(SelectionRectangle r)
  {      
    selectionRect = r;
    // Handles 1–3 anchor at the left with dirX 1, 5–7 at the right with dirX -1, 7, 0 and 1 at the
    // bottom with dirY -1, and 3–5 at the top with dirY 1. Example: handle 3 gives dirX 1 and dirY
    // 1, anchored at left and top. Handles 0 and 4 set only dirY, 2 and 6 only dirX.
    int anchor = selectionRect.getHandle();

    if(anchor == 1 || anchor == 2 || anchor == 3) { 
      dirX = 1;
      anchorX = selectionRect.getLeft();
    } 
    if(anchor == 5 || anchor == 6 || anchor == 7) { 
      dirX = -1;
      anchorX = selectionRect.getLeft()+selectionRect.getBoxWidth();
    } 
    if(anchor == 7 || anchor == 0 || anchor == 1) {
      dirY = -1; 
      anchorY = selectionRect.getTop()+selectionRect.getBoxHeight();
    } 
    if(anchor == 5 || anchor == 4 || anchor == 3) {
      dirY = 1;
      anchorY = selectionRect.getTop();
    } 
    view.setLastPoint(new Point(anchorX, anchorY));
    // to facilitate update of geometry after re-size has begun
    selectedItems = view.getSelection();
    canvas.setGridSize(dirX, dirY);
    // Zoom is read again so moves use the scale current when the resize starts, not at
    // construction.
    zoom = canvas.getScale();
  }
}
