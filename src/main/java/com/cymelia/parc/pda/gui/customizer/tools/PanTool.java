/*
 * Relays mouse events to a SelectionTool. Each drag event starts a scaled line path at the pointer
 * through onDragStep, and a move event ends it through finishRectangle, which selects the dragged
 * region.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

/**
 * Handles translation of selected graphics.
 **/

public class PanTool extends MouseHandler
{
  private SelectionTool canvas;
  
  public PanTool(SelectionTool canvas)
  {
    this.canvas = canvas;
  }

  public boolean handleDrag(MouseEvent e)
  {
    canvas.onDragStep(e.getX(), e.getY()); 
    return true;
  }

  public boolean handleMove(MouseEvent e)
  {
    canvas.finishRectangle();
    return true;
  }
}
