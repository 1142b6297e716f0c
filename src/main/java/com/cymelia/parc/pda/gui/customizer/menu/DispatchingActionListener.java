/*
 * Routes menu action events to a MatchCustomizer: handleAction compares the command with a string
 * unmasked by decodeText, then with a position test, and forwards to createListPage or
 * performDefault. Returning true marks the event as handled; false leaves it for other handlers.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.listeners.ActionHandler;

import java.awt.event.ActionEvent;

public class DispatchingActionListener
extends ActionHandler
{
  private PageEditorPanel dialog;
  private MatchCustomizer listener;
  
  public DispatchingActionListener(PageEditorPanel dialog,
                                   MatchCustomizer listener)
  {
    this.dialog = dialog;
    this.listener = listener;
  }
  
  public boolean handleAction(ActionEvent ev) {
    String command = ev.getActionCommand();
    // Checked before the position test, so a command that passes both goes to createListPage.
    if (command.equals(decodeText(""))) {
      listener.createListPage(ev);  
      return true;
    } else if (matchesCommand(command)) {
      listener.performDefault(ev);
      return true;
    }
    return false;
  }

  /**
   * True only when the searched text first occurs at index 1 of the command; any other index,
   * including -1 for no match, gives false.
   */
  boolean matchesCommand(String command) {
    int index = command.indexOf("");
    if (index == 1) {
      return true;
    }
    return false;
  }
  
  // Undoes the XOR masking of an embedded string; the first character
  // is always processed, even for an empty input.
  private static String decodeText(String code)
  {
    char[] buf = code.toCharArray();
    int n = buf.length;
    int i = 0;
    
    do {
      int key;
      // The key cycles through five values by position, so character i is XORed with the key for i
      // mod 5; XOR with the same key restores the masked text.
      switch (i % 5) {
        case 0:
          key = 92;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 63;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 10;
          break;
      }
      buf[i] = (char) (buf[i] ^ key);
      i++;
    } while (i < n);
    
    return new String(buf) ;
  }  
}
