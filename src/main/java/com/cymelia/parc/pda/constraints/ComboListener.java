/*
 * Handles combo box actions for a GraphPanel by matching the action command against decoded
 * command strings. One command parses the selected item as a float zoom, applies it and repaints.
 * The other two set the panel mode to 0 or 1. Each event runs under the priority from
 * PdaUtils.boostThreadPriority, and the finally block hands that value back to setThreadPriority,
 * even on the early returns.
 */
package com.cymelia.parc.pda.constraints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

class ComboListener
  implements ActionListener
{
  private GraphPanel panel;

  public ComboListener(GraphPanel panel)
  {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event)
  {
    event.getActionCommand();

    int priority = PdaUtils.boostThreadPriority();
    try
    {
      if (event.getActionCommand().equals(decodeCommand("")))
      {
        String selected = (String)((JComboBox)event.getSource()).getSelectedItem();

        float zoom;
        try
        {
          // A selection such as "1.5" becomes 1.5f. Text that is not a number is logged and leaves
          // the panel unchanged.
          zoom = new Float(selected).floatValue();
        }
        catch (NumberFormatException e)
        {
          Logger.write(new StringBuffer(decodeCommand("")).append(selected).toString());

          return;
        }
        // Repainting right after setZoom makes the new zoom visible. The mode commands below do
        // not repaint here.
        this.panel.setZoom(zoom);
        this.panel.repaint();

        return;
      }
      // Commands are compared in order, and any command that matches none of them does nothing.
      if (event.getActionCommand().equals(decodeCommand("")))
      {
        this.panel.setMode(0);
      }
      else if (event.getActionCommand().equals(decodeCommand("")))
      {
        this.panel.setMode(1);
      }
      return;
    }
    finally
    {
      PdaUtils.setThreadPriority(priority);
    }
  }

  // Decodes an obfuscated string literal.
  private static String decodeCommand(String text)
  {
    char[] chars = text.toCharArray();
    int index = 0;

    do
    {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 86;
        break;
      case 1:
        key = 10;
        break;
      case 2:
        key = 127;
        break;
      case 3:
        key = 74;
        break;
      default:
        key = 116;
      }

      chars[index] = ((char)(chars[index] ^ key));
      index++;
    }
    while (index < chars.length);

    return new String(chars);
  }
}
