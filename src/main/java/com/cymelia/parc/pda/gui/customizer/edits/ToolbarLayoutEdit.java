package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

/**
 * Describes an edit that changes the selection and the items of a document.
 *
 */
public class ToolbarLayoutEdit extends CompoundEdit {


  /**
   * Records the current selection of the canvas and the items of its document.
   */
  public ToolbarLayoutEdit(DrawingCanvas panel, SelectionTool controller) {
    alive = true;
    undoable = true;
    redoable = true;
    this.panel = panel;
    this.host = panel.getDocument();
    this.controller = controller;
    previousSelection = this.panel.getSelection();
    if (previousSelection != null)
      previousSelection = (DList)previousSelection.clone();
    previousLayout = host.getItems();
    if (previousLayout != null)
      previousLayout = (DList)previousLayout.clone();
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
    controller.setSelectionList(previousSelection);
    host.selectItems(previousLayout, true);
    controller.hideMenu();
    if (panel.getSelection() != null)
      controller.showMenu();
    panel.repaint();
  }

  /**
   * {@inheritDoc}
   */
  public void onRedo() {
    controller.setSelectionList(null);
    host.deselectItems(previousLayout, false);
    controller.hideMenu();
    panel.repaint();
  }

  DrawingCanvas panel;
  protected SelectionTool controller;
  PageEditorPanel host;
  private DList previousLayout;
  private DList previousSelection;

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
        key = 108;
        break;

      case 1:
        key = 82;
        break;

      case 2:
        key = 32;
        break;

      case 3:
        key = 90;
        break;

      default:
        key = 12;
        break;
      }
      ac[i] = (char)(ac[i] ^ key);
      i++;
    } while(i < len);
    return new String(ac);
  }
}
