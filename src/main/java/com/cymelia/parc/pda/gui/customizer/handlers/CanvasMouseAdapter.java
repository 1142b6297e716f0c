/*
 * Shows the pointer position in document coordinates in the editor status whenever the mouse moves
 * or drags over the canvas. Screen pixels are divided by the canvas zoom.
 */
package com.cymelia.parc.pda.gui.customizer.handlers;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

public final class CanvasMouseAdapter extends MouseMotionHandler {
	private DrawingCanvas view;
	private PageEditorPanel controller;

	public CanvasMouseAdapter(DrawingCanvas view) {
		this.view = view;
		// The controller is taken from the view once, at construction, and is reused for every
		// event.
		controller = this.view.getDocument();
	}

	public boolean handleMove(MouseEvent me) {
		float zoom = this.view.getZoom();
		// With x = 300 at zoom 1.5 the status gets 200; the int cast truncates any fraction.
		this.controller.setStatus((int) (me.getX() / zoom),
				(int) (me.getY() / zoom));
		return false;
	}

	public boolean handleDrag(MouseEvent me) {
		float zoom = this.view.getZoom();
		this.controller.setStatus((int) (me.getX() / zoom),
				(int) (me.getY() / zoom));
		return false;
	}
}
