/*
 * Mouse-motion handler that passes each move's x and y to dragResize on the shared SelectionTool
 * and returns true.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

public class ClickTool extends MouseMotionHandler
{
  protected SelectionTool canvas = null;

  public ClickTool(SelectionTool canvas) 
  {
    this.canvas = canvas;
  }

  public boolean handleMove(MouseEvent e)
  {
    canvas.dragResize(e.getX(), e.getY());
    return true;
  } 
}
