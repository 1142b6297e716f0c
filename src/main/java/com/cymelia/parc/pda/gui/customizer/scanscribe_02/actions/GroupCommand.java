/*
 * Undoable edit for a set of items with an optional list of child edits. Undo removes the items
 * through the controller, splices a copy into the page's item list, undoes every child in list
 * order, restores the saved clipboard when there is one, and selects the items. Redo first redoes
 * every child, deselects the items, puts them on the clipboard, adds them through the controller
 * and clears the selection. Both directions refresh the controller and repaint. The enumerator,
 * token and currentChild fields are scratch state shared by the loops.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class GroupCommand extends ScanEdit {

  ScanScribeController editor;

  DList items2;

  /**
   * Clipboard contents restored on undo. When this is null, undo leaves the clipboard as it is.
   */
  DList selected;

  SceneNode token;

  Enumeration enumerator;

  DList children;

  ScanEdit currentChild;

  public GroupCommand(DList items, DList selected,
      ScanScribeController editor) {
    this.items2 = items;
    this.selected = selected;
    // The three-argument constructor starts with an empty child list, so the child loops run zero
    // times. The four-argument constructor accepts null, which the null checks in undo and redo
    // skip.
    this.children = new DList();
    this.editor = editor;
    alive = true;
    undoable = true;
    redoable = true;
  }

  public GroupCommand(DList items, DList selected, DList children,
      ScanScribeController editor) {
    this.items2 = items;
    this.selected = selected;
    this.children = children;
    this.editor = editor;
    alive = true;
    undoable = true;
    redoable = true;
  }

  public void doUndo() {
    Logger.log(decode(""));//$NON-NLS-1$
    DList myItems = editor.getEditor().getItems();
    enumerator = items2.elements();
    editor.removeTokens(items2);
    // JGL splice empties the list it is given, so a clone is passed and items2 stays whole for
    // redo.
    myItems.splice(myItems.size() - 1, (DList) items2.clone());

    if (children != null) {
      enumerator = children.elements();
      while (enumerator.hasMoreElements()) {
        currentChild = (ScanEdit) enumerator.nextElement();
        currentChild.doUndo();
      }
    }
    if (selected != null) {
      editor.getEditor().setClipboard(selected);
    }

    editor.setSelection(items2);
    editor.refresh();
    editor.getEditor().repaintCanvas();
  }

  public void doRedo() {
    Logger.log(decode(""));//$NON-NLS-1$
    PageEditorPanel cv = editor.getEditor();
    if (children != null) {
      enumerator = children.elements();
      while (enumerator.hasMoreElements()) {
        currentChild = (ScanEdit) enumerator.nextElement();
        currentChild.doRedo();
      }
    }

    // The loop's update step deselects the token that the body has just read, so each item is
    // deselected right after it is fetched.
    for (enumerator = items2.elements(); enumerator.hasMoreElements(); cv
        .deselectItem(token)) {
      token = (SceneNode) enumerator.nextElement();
    }

    cv.setClipboard(items2);
    editor.addTokens(items2);

    // Passing a fresh empty list clears the selection.
    editor.setSelection(new DList());
    editor.refresh();
    cv.repaintCanvas();
  }

  // End redo

  public String getPresentationName() {
    return decode(""); //$NON-NLS-1$
  }

  // Unmasks an obfuscated string literal.
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 120;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 96;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }

}

// end GroupCommand
