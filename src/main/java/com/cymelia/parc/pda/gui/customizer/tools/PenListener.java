package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;

import java.awt.event.MouseEvent;

/**
 * Draws with the pen: the press starts a stroke, the release turns it into a dot or a stroke.
 **/
public class PenListener extends MouseHandler
{
  private SelectionTool canvas;

  public PenListener(SelectionTool canvas)
  {
    this.canvas = canvas;
  }

  public boolean handleDrag(MouseEvent e)
  {
    // window coordinates; the tool scales them
    canvas.onPenMove(new PenPoint(e.getX(), e.getY()));
    return true;
  }

  public boolean handleMove(MouseEvent e)
  {
    return canvas.onMouseRelease(e);
  }
}
