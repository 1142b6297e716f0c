package com.cymelia.parc.pda.gui.customizer.drawing;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

public class PenPressHandler extends MouseHandler{

	protected CustomizerController controller;
	protected DrawingCanvas canvas;
	protected PenStrokeTracker tracker;
	
	public PenPressHandler(CustomizerController customizerController, PenStrokeTracker aStrokeTracker){
		controller = customizerController;
		canvas = customizerController.getCanvas();
		tracker = aStrokeTracker;
	}
     
	public boolean handleDrag(MouseEvent e) {
		PenPoint point = new PenPoint(e.getX(),e.getY());
		tracker.startStroke(point);
		return true;
	}
	
	public boolean handleMove(MouseEvent e){
		PenPath path = tracker.getPath();
		PathStore.addPath(path);
		canvas.getDocument().deselectItem(path);
		canvas.repaint();
		this.controller.loadNext();
		return true;
	}

}
