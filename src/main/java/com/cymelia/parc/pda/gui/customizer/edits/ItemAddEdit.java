package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

/**
 * Describes the addition of an item to a document.
 *
 */
public class ItemAddEdit extends CompoundEdit {

  /**
   * Sets up this edit for the given item.
   */
  public ItemAddEdit(Node2 settings, DrawingCanvas canvas, SelectionTool controller) {
    this.settings = settings;
    this.panel = canvas;
    this.model = canvas.getDocument();
    alive = true;
    undoable = true;
    redoable = true;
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
    model.deselectItem(settings);
    panel.repaint();
  }

  /**
   * {@inheritDoc}
   */
  public void onRedo() {
    model.addItem(settings);
    panel.repaint();
  }

  DrawingCanvas panel;
  PageEditorPanel model;
  SelectionTool controller;
  Node2 settings;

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
        key = 109;
        break;

      case 1:
        key = 43;
        break;

      case 2:
        key = 74;
        break;

      case 3:
        key = 21;
        break;

      default:
        key = 41;
        break;
      }
      ac[i] = (char)(ac[i] ^ key);
      i++;
    } while(i < len);
    return new String(ac);
  }
}
