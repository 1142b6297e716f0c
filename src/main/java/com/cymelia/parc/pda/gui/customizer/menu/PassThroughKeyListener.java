/*
 * Key listener that consumes nothing: each of its three callbacks returns false, so every press,
 * release and typed key passes on to other handlers.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.KeyHandler;

import java.awt.event.KeyEvent;

public class PassThroughKeyListener
extends KeyHandler
{
  private DrawingCanvas parent;
  
  public PassThroughKeyListener(DrawingCanvas parent)
  {
    this.parent = parent;
  }
  
  public boolean handlePress(KeyEvent e) 
  {
    return false;
  }

  public boolean handleRelease(KeyEvent e) 
  {
    return false;
  }

  public boolean handleTyped(KeyEvent e)
  {
    return false;
  }
  
}
