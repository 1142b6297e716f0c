package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

/**
 * Describes an edit that switches the selection of a canvas between two lists.
 *
 */
public class ButtonSetEdit extends CompoundEdit {

  /**
   * Records the given items and the current selection of the canvas.
   */
  public ButtonSetEdit(DrawingCanvas panel, DList newItems, SelectionTool controller) {
    alive = true;
    undoable = true;
    redoable = true;
    this.newItems = newItems;
    oldItems = panel.getSelection();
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
    controller.setSelectionList(newItems);
    controller.hideMenu();
    if (panel.getSelection() != null)
      controller.showMenu();
    panel.repaint();
    com.cymelia.parc.pda.util.Logger.log(
        decryptString(
            ""
        )
    );
  }

  /**
   * {@inheritDoc}
   */
  public void onRedo() {
    controller.setSelectionList(oldItems);
    controller.hideMenu();
    if (panel.getSelection() != null)
      controller.showMenu();
    panel.repaint();
  }

  DrawingCanvas panel;
  protected SelectionTool controller;
  private DList newItems;
  private DList oldItems;

  /**
   * Determines whether designated edits may be merged.
   *
   * @return true
   */
  public boolean isMergeable() { return true; }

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
        key = 72;
        break;

      case 1:
        key = 12;
        break;

      case 2:
        key = 110;
        break;

      case 3:
        key = 32;
        break;

      default:
        key = 52;
        break;
      }
      ac[i] = (char)(ac[i] ^ key);
      i++;
    } while(i < len);
    return new String(ac);
  }
}
