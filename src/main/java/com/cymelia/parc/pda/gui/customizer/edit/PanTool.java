/*
 * Delegates a two-step gesture to the editor: handleDrag passes the pointer position to
 * onDragMove2, and handleMove calls finishLasso. Both always report the event as handled.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

	public class PanTool extends MouseHandler {

      private SelectionTool editor = null;

      public PanTool(SelectionTool parent) {
          editor = parent;
	    }

		public boolean handleDrag(MouseEvent e) {
          editor.onDragMove2(e.getX(), e.getY());
		  return true;
		}

		public boolean handleMove(MouseEvent e) {
	      editor.finishLasso();
          return true;
		}

	}
