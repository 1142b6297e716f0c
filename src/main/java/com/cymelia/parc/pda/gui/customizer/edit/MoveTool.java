/*
 * Forwards each pointer motion to the editor's updateRectDrag, passing raw window coordinates with
 * no scale conversion.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

	public class MoveTool extends MouseMotionHandler {

	  protected SelectionTool editor = null;

	  public boolean handleMove(MouseEvent e) {
	    int dragX = e.getX();
	    int dragY = e.getY();
	    editor.updateRectDrag(dragX, dragY);
		return true;
	  }

	  public MoveTool(SelectionTool parent) {
	    editor = parent;
	  }

	}
