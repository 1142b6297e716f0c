/*
 * Undoable edit that swaps both the selection of a canvas and the item list of its document
 * between recorded lists. The constructor takes oldList and newList, and setLists supplies
 * redoList and undoList; undo selects oldList and puts newList into the document, while redo
 * selects redoList and puts undoList into the document. CompoundEdit runs any added steps first
 * and then calls onUndo or onRedo.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

/**
 * Describes an edit that replaces both the selection and the items of a document.
 *
 */
public class ListUpdateEdit extends CompoundEdit {

    DrawingCanvas panel;
    SelectionTool controller;
    DList undoList;
    DList oldList;
    DList redoList;
    DList newList;
    DList extraList;

    public ListUpdateEdit(DrawingCanvas panel, SelectionTool controller, DList oldList, DList newList) {
	alive = true;
	undoable = true;
	redoable = true;
	this.panel = panel;
	this.controller = controller;
	this.newList = newList;
	this.oldList = oldList;
    }

    /**
     * The first argument becomes the selection used on redo and the second the item list used on
     * redo; both stay null until this is called, and onRedo passes them on as they are.
     */
    public void setLists(DList redoList, DList undoList) {
	this.redoList = redoList;
	this.undoList = undoList;
    }

    public void setExtra(DList extraList) {
	this.extraList = extraList;
    }

    public String getPresentationName() {
	return decryptString(
			     ""
			     );
    }

    /**
     * The selection is set before the items are replaced; the menu is then hidden and shown again
     * only if the canvas still reports a selection afterwards.
     */
    public void onUndo() {
	controller.setSelectionList(oldList);
	panel.getDocument().replaceItems(newList);
	controller.hideMenu();
	if (panel.getSelection() != null)
	    controller.showMenu();
	panel.repaint();
    }

    public void onRedo() {
	controller.setSelectionList(redoList);
	panel.getDocument().replaceItems(undoList);
	controller.hideMenu();
	if (panel.getSelection() != null)
	    controller.showMenu();
	panel.repaint();
    }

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
          key = 60;
          break;

        case 1:
          key = 81;
          break;

        case 2:
          key = 105;
          break;

        case 3:
          key = 110;
          break;

        default:
          key = 102;
          break;
        }
        ac[i] = (char)(ac[i] ^ key);
        i++;
      } while(i < len);
      return new String(ac);
    }
}
