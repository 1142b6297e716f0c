package com.cymelia.parc.pda.gui.customizer.drawing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Records a pen stroke on the DrawingCanvas, or moves the
 * current selection while one exists.
 */
public class PenStrokeTracker extends MouseMotionHandler {

	private CustomizerController controller;
	
	private DrawingCanvas canvas;
	private int lastX;
	private int lastY;
	private boolean dragging;
	private int canvasWidth;
	private int canvasHeight;
	private BoundsHolder startBox = null;
	private BoundingBoxDelegate boxDelegate = null;
	private BoundsHolder savedBox = null;
	private DList selection = null;
	private Enumeration selectionEnum;
	
	
	protected PenPath path;
	
	public PenStrokeTracker(CustomizerController customizerController){
		controller = customizerController;
		canvas = customizerController.getCanvas();
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		path = new PenPath();
	}
	
	public void startStroke(PenPoint startPoint){
		lastX = (int) startPoint.getX3();
		lastY = (int) startPoint.getY3();
		path = new PenPath();
		startPoint.setData(path);
		path.add(startPoint);
		if (canvas.getSelection() == null) {
			dragging = false;

			canvas.getDocument().addItemMaybeSelect(path, false);
		} else {
			dragging = true;
			startBox = new BoundingBoxDelegate(canvas.getSelectionBounds());
			selection = canvas.getSelection();
		}
		if (Node2.toggled){
		CustomizerController.state++;
		}
	}
	
	
	public PenPath getPath(){
		return path;
	}
	
	public boolean handleMove(MouseEvent e) {

		int x = e.getX();
		int y = e.getY();

		if (x != lastX || y != lastY) {
			PenPoint point = new PenPoint(x,y, path);
			path.add(point);
			if (dragging) {
				selectionEnum = selection.elements();
				// Adjust the positions of the selected curves
				while (selectionEnum.hasMoreElements()) {
					Node2 child = (Node2) selectionEnum.nextElement();
					if (child instanceof CurveSink) {
						CurveSink pathSink = (CurveSink) child;
						addPoint_CurvePath(pathSink, x, y);
					}
				}

				BoundsHolder selectionBounds =
					canvas.getSelectionBounds();

				((BoundingBoxDelegate) selectionBounds).addPoint((float) (x-lastX),(float) (y-lastY));
				
				int xOffset = 10;
				int yOffset = 10;				

				int minX = (int)Math.min(selectionBounds.red(), startBox.red()) - xOffset;
				int minY = (int)Math.min(selectionBounds.green(), startBox.green()) - yOffset;
				int maxX = (int)Math.max(selectionBounds.blue(), startBox.blue()) + xOffset;
				int maxY = (int)Math.max(selectionBounds.alpha(), startBox.alpha()) + yOffset;

				canvas.getDocument().setDirty(true);

				//  This is for optimization... we know the changes will be restricted to that area 
				// and we perform a syncronous repaint, instead of adding to the repaint queue
				// (so that movement can be smoother)
				canvas.paintImmediately(minX, minY, maxX - minX, maxY - minY); 

				lastX = x;
				lastY = y;

				startBox = new BoundingBoxDelegate(selectionBounds);
				

			}

			else {

				Rectangle clipRect = new Rectangle(Math.min(x, lastX), Math.min(y, lastY), Math.abs(x - lastX), Math.abs(y - lastY));
				clipRect.grow(2, 2);
				// Only need to repaint the clip area of the canvas
				// not the whole thing
				canvas.repaint(clipRect);
				lastX = x;
				lastY = y;
			}
		}
		return true;
	}
	
	private void addPoint_CurvePath(CurveSink pathSink, int x, int y) {
		if (CustomizerController.state == 0){
			pathSink.addPoint(x - lastX, y - lastY);
		}
	}

}
