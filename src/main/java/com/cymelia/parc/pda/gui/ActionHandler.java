/*
 * Translates action events from the page layout dialog's controls into calls on the shared
 * PageLayoutDialog. Check boxes switch modes, and text fields are parsed through NumberParser and
 * applied through setters. The buttons restore the saved settings, hide the dialog, or both.
 * Events are ignored until the panel's shown flag is set, and the size and unit controls act only
 * while isNotDefault() holds. Every path past the shown check ends in updateFields, so the
 * controls always show the panel's current values afterwards.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.NumberParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * handles most of the ActionEvents from the controls in the dialog.
 */

class ActionHandler implements ActionListener {

  /**
   * The dialog whose controls are compared with each event's source and whose state the handler
   * changes.
   */
  PageLayoutDialog panel;

  /**
   * Creates the listener.
   */
  public ActionHandler(PageLayoutDialog panel) { this.panel = panel; }

  /**
   * Called when an action event occurs.
   */
  public void actionPerformed(ActionEvent event) {
    event.paramString();
    String newf = event.getActionCommand();
    Object source = event.getSource();
    // One-element arrays act as out-parameters: NumberParser writes the parsed value into element
    // 0 and returns whether parsing worked, so text that does not parse leaves the panel's value
    // unchanged.
    int newInt[] = new int[1];
    float newFloat[] = new float[1];

    // don't do this if the dialog isn't up yet
    if (!panel.shown) return;

    // Sources are matched by identity, so only these exact component instances are recognised.
    if (source == panel.autoCheck) {
        Logger.log(unscramble("") + panel.autoCheck.isSelected());
        panel.setAutoMode(panel.autoCheck.isSelected());
    }
    else if (source == panel.lockRatioCheck) {
        Logger.log(unscramble("") + panel.lockRatioCheck.isSelected());
        panel.setSameAsPrinter(panel.lockRatioCheck.isSelected());
    }
    else if (source == panel.resolutionField) {
        // Resolution is applied in every mode, unlike the size fields further down.
        if (NumberParser.parseFloat(newf, newFloat)) panel.setResolution(newFloat[0]);
	}
 
    // revert restores the saved settings
    else if (source == panel.helpButton) {
        // The units are restored before setUnits is called, so setUnits receives the saved units
        // and the dialog is redrawn with them.
        panel.width = panel.savedWidth;
        panel.height = panel.savedHeight;
        panel.units = panel.savedUnits;
        panel.resolution = panel.savedResolution;
        panel.setUnits(panel.units);
	}

    // cancel restores the saved settings and dismisses the dialog
    else if (source == panel.cancelButton) {
        panel.width = panel.savedWidth;
        panel.height = panel.savedHeight;
        panel.units = panel.savedUnits;
        panel.resolution = panel.savedResolution;
        panel.setUnits(panel.units);
        panel.dialog.setVisible(false);
	}
	
    // ok means dismiss dialog
	else if (source == panel.okButton) panel.dialog.setVisible(false);

    // the remaining controls only apply when the panel is not in its default mode
    else if (panel.isNotDefault()) {

      // Width and height are parsed as whole numbers, while the in-units fields below take floats.
      // Each setter also gets the current lock-ratio state.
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

      else if (source == panel.widthUnitCombo) {
          // Both unit combos set the same shared unit from their selected index.
          panel.setUnits(panel.widthUnitCombo.getSelectedIndex());
      }

      else if (source == panel.heightUnitCombo) {
          panel.setUnits(panel.heightUnitCombo.getSelectedIndex());
      }

    } else {
        // In default mode the typed value is dropped, and updateFields writes the panel's values
        // back over it.
        panel.updateFields();
        return;
    }
    panel.updateFields();
    return;
  }
  
  // decodes an obfuscated string literal
  private static String unscramble(String garbled) {
    char[] stuff = garbled.toCharArray();
    // Each character is XORed with a key chosen by its position modulo 5, so applying the method
    // twice returns the input.
    for (int i=0, len=stuff.length; i<len; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 39; break;
        case 1: key = 89; break;
        case 2: key = 127; break;
        case 3: key = 36; break;
        default: key = 47; break;
      }
      stuff[i] ^= key;
    }
    return new String(stuff);
  }
}
