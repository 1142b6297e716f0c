/*
 * Delegates pointer events to the editor: handleDrag sends the raw window position as a PenPoint
 * to onPenDrag, while handleMove returns whatever onClick reports, so the editor decides whether
 * that event counts as handled.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

	public class PenPointDragHandler extends MouseHandler {

		protected SelectionTool editor = null;

		protected DrawingCanvas view = null;

		public PenPointDragHandler(SelectionTool parent) {
			editor = parent;
			view = editor.getCanvas();
		}

		public boolean handleDrag(MouseEvent e) {
								
      editor.onPenDrag(new PenPoint(e.getX(),e.getY()));
      return true;
		}
		
    		public boolean handleMove(MouseEvent e) {
                return editor.onClick(e);
		}

	}
