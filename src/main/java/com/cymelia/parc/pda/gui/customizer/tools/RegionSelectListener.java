package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

/**
 * Records where a drag starts and, on release, records the edit of the current mode for the
 * rectangle from there to the release point.
 **/
public class RegionSelectListener extends MouseHandler
{
  private SelectionTool canvas;
  private int startX;
  private int startY;

  public RegionSelectListener(SelectionTool canvas)
  {
    this.canvas = canvas;
  }

  public boolean handleDrag(MouseEvent e)
  {
    startX = e.getX();
    startY = e.getY();
    return false;
  }

  public boolean handleMove(MouseEvent e)
  {
    canvas.dispatchTool(startX, startY, e.getX(), e.getY());
    canvas.removeListeners();
    return false;
  }
}
