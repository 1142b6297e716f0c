/*
 * Captures a marquee gesture: handleDrag remembers the press point, and handleMove passes it with
 * the current point to startFreehandTool, then selects tokens and stamps the click time. Both
 * methods return false.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

  public class MarqueeDragHandler extends MouseHandler {

    SelectionTool editor = null;

    private int startX;
    private int startY;

    public MarqueeDragHandler(SelectionTool parent) {
      editor = parent;
    }

    public boolean handleDrag(MouseEvent e) {
      startX = e.getX();
      startY = e.getY();
      return false;
    }
		
    public boolean handleMove(MouseEvent e) {
      editor.startFreehandTool(startX, startY, e.getX(), e.getY());  
      editor.selectTokensAll();
      editor.markClickTime();
      return false;
    }


  }
