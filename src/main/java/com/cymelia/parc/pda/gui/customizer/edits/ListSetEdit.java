package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

/**
 * Describes an edit that sets the selection of a canvas to a list of items.
 *
 */
public class ListSetEdit extends CompoundEdit {

  /**
   * Sets up this edit for the given list of items.
   */
  public ListSetEdit(DrawingCanvas panel, DList items, SelectionTool controller) {
    alive = true;
    undoable = true;
    redoable = true;
    this.items = items;
    this.panel = panel;
    this.controller = controller;
  }

  public String getPresentationName() {
    return decryptString(
        ""
    );
  }

  /**
   * {@inheritDoc}
   */
  public void onUndo() {
    controller.setSelectionList(items);
    controller.hideMenu();
    if (panel.getSelection() != null)
      controller.showMenu();
    panel.repaint();
  }

  /**
   * {@inheritDoc}
   */
  public void onRedo() {
    controller.captureSelection();
    controller.hideMenu();
    panel.repaint();
  }

  DrawingCanvas panel;
  protected SelectionTool controller;
  private DList items;

  private static String decryptString(String arg1)
  {
    char ac[] = arg1.toCharArray();
    int len = ac.length;
    int i = 0;
    // every character is XORed with a five-byte repeating key;
    // the first one is decoded before the length is checked
    do
    {
      byte key;
      switch(i % 5)
      {
      case 0:
        key = 21;
        break;

      case 1:
        key = 113;
        break;

      case 2:
        key = 35;
        break;

      case 3:
        key = 78;
        break;

      default:
        key = 30;
        break;
      }
      ac[i] = (char)(ac[i] ^ key);
      i++;
    } while(i < len);
    return new String(ac);
  }
}
