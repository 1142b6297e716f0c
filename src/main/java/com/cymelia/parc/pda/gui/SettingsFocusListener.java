package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.NumberParser;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * handles FocusEvents from the controls in the dialog.
 */

class SettingsFocusListener implements FocusListener {

  PageLayoutDialog panel;

  /**
   * Creates the listener.
   */
  public SettingsFocusListener(PageLayoutDialog panel) { this.panel = panel; }

  /**
   * Called when a TextField loses focus.
   */
  public void focusLost(FocusEvent event) {
    String eventf = event.paramString();
    Object source = event.getSource();
    String newf = null;
    int newInt[] = new int[1];
    float newFloat[] = new float[1];

    // don't do this if the dialog isn't up yet
    if (!panel.shown) return;

    // find out the value of the text that had its focus taken
    if (source instanceof JTextField)
      newf = ((JTextField)source).getText();
    Logger.log(unscramble("") + eventf + unscramble("") + newf + unscramble("") + source);

    if (source == panel.resolutionField) {
        if (NumberParser.parseFloat(newf, newFloat)) panel.setResolution(newFloat[0]);
	}
 
    // the remaining fields only apply when the panel is not in its default mode
    else if (panel.isNotDefault()) {

      if (source == panel.widthField) {
          if (NumberParser.parseInt(newf, newInt))
              panel.setWidth(newInt[0], panel.getSameAsPrinter());
      }
      else if (source == panel.heightField) {
          if (NumberParser.parseInt(newf, newInt))
              panel.setHeight(newInt[0], panel.getSameAsPrinter());
      }

      else if (source == panel.widthInUnitsField) {
          if (NumberParser.parseFloat(newf, newFloat))
              panel.setWidthInUnits(newFloat[0], panel.getSameAsPrinter());
      }

      else if (source == panel.heightInUnitsField) {
          if (NumberParser.parseFloat(newf, newFloat))
              panel.setHeightInUnits(newFloat[0], panel.getSameAsPrinter());
      }

    } else {
        panel.updateFields();
        return;
    }
    panel.updateFields();
    return;
  }

  /**
   * ignore gained focus events
   */
  public void focusGained(FocusEvent e) {
  }
  
  // decodes an obfuscated string literal
  private static String unscramble(String garbled) {
    char[] stuff = garbled.toCharArray();
    for (int i=0, len=stuff.length; i<len; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 109; break;
        case 1: key = 63; break;
        case 2: key = 121; break;
        case 3: key = 68; break;
        default: key = 98; break;
      }
      stuff[i] ^= key;
    }
    return new String(stuff);
  }
}
