/*
 * Claims action events whose command has a colon as its second character and passes them to the
 * customizer's performAction; other commands return false for another handler.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.listeners.ActionHandler;

import java.awt.event.ActionEvent;

public class DriveActionListener
extends ActionHandler
{
  private PageEditorPanel dialog;
  private MatchCustomizer listener;
  
  public DriveActionListener(PageEditorPanel dialog,
                             MatchCustomizer listener)
  {
    this.dialog = dialog;
    this.listener = listener;
  }
  
  public boolean handleAction(ActionEvent ev) {
    String command = ev.getActionCommand();
    if (matchesDrive(command)) {
      listener.performAction(ev);
      return true;
    }
    return false;
  }

  /**
   * Only the first colon counts: "C:\x" gives index 1 and matches, while ":x" gives 0 and "ab:"
   * gives 2, so both are rejected.
   */
  boolean matchesDrive(String command) {
    int index = command.indexOf(":");
    if (index == 1) {
      return true;
    }
    return false;
  } 
}
