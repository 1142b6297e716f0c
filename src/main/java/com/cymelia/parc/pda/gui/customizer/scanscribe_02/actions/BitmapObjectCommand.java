/*
 * Undoable edit over one scene node and a list of items. Undo deselects the items, merges them
 * into the node when it is a BitmapObject, adds every item to every supporting CompositePart, and
 * hands the items back to the controller. Redo scans the node forward over the stored bitmap,
 * attaches the items to the supporting parts, splices a copy into the page's item list and removes
 * the items through the controller. The constructor only logs and displays the list before storing
 * its arguments, and both directions end with a repaint.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * Undoable edit that merges a list of items into a bitmap object and
 * scans them out of it again.
 */
public class BitmapObjectCommand extends ScanEdit {

  /**
   * Controller whose page editor supplies the canvas and live item list, and through which tokens
   * are added to or removed from the page.
   */
  ScanScribeController editor;

  public Bitmap bitmap;

  public SceneNode token;

  /**
   * The caller's list itself is kept, not a copy, so later changes the caller makes to it are seen
   * by undo and redo.
   */
  public DList items4;

  public BitmapObjectCommand(SceneNode token, DList items, Bitmap bitmap,
      ScanScribeController editor) {
    this.token = token;
    this.items4 = items;

    Logger.log(decode("") + this.toString());//$NON-NLS-1$
    Logger.log(decode("") + this.token.toString() + decode(""));//$NON-NLS-1$//$NON-NLS-2$

    TokenDisplay.displayList(items4);

    // Diagnostic only: extra log lines are written when the token is itself among the items, and
    // construction continues the same way in either case.
    if (items4.contains(token)) {
      Logger.log(decode("") + this.toString());//$NON-NLS-1$

      Logger.log(decode("") + this.token.toString()//$NON-NLS-1$
          + decode(""));//$NON-NLS-1$
      Logger
          .log(decode(""));//$NON-NLS-1$
    }

    this.bitmap = bitmap;
    this.editor = editor;
    alive = true;
    undoable = true;
    redoable = true;
  }

  /**
   * Merges the items back into the bitmap object and puts them back on
   * the display list.
   */
  public void doUndo() {
    // The debug counter is read before the work so that, when Node2.toggled is set, it ends up
    // exactly one higher than on entry.
    int count = ScanEdit.debugFlag;

    Logger.log(decode("") + this.toString());//$NON-NLS-1$
    Logger.log(decode("") + this.token.toString() + decode(""));//$NON-NLS-1$//$NON-NLS-2$

    TokenDisplay.displayList(items4);

    PageEditorPanel cv = editor.getEditor();

    BitmapObject newToken = null;

    for (Enumeration e = items4.elements(); e.hasMoreElements();) {
      cv.deselectItem((SceneNode) e.nextElement());
    }

    // A token that is not a BitmapObject is only logged, and newToken stays null. The support loop
    // below is then skipped and the items are simply re-added.
    if (!(token instanceof BitmapObject)) {
      Logger.log(decode("") + token.toString());//$NON-NLS-1$
    } else {
      newToken = (BitmapObject) token;
      newToken.mergeAll(items4);
    }

    // Add the items to each supporting part
    DList supported = newToken == null ? null : newToken.getSupportObjects();
    // Nested loop: each item is added to each supporting part, so 2 supports and 3 items give 6
    // addPart calls.
    if (supported != null) {
      for (Enumeration e1 = supported.elements(); e1.hasMoreElements();) {
        CompositePart part = (CompositePart) e1.nextElement();
        for (Enumeration e2 = items4.elements(); e2.hasMoreElements();) {
          part.addPart((SceneNode) e2.nextElement());
        }
      }
    }

    // Put the items back on the display list
    editor.addTokens(items4);

    cv.repaintCanvas();
    if (Node2.toggled)
      ScanEdit.debugFlag = count + 1;
  }

  /**
   * Recompose the object
   */
  public void doRedo() {
    Logger.log(decode("") + this.toString());//$NON-NLS-1$
    // This is the page editor's live list, and it is changed in place by the splice below.
    DList items = editor.getEditor().getItems();
    BitmapObject newToken = null;
    if (token instanceof BitmapObject) {
      newToken = (BitmapObject) token;
      Logger.log(decode("") + newToken.toString() + decode("")+ bitmap.toString());//$NON-NLS-1$//$NON-NLS-2$

      newToken.scanForward(bitmap);
    } else {
      Logger.log(decode("") + token.toString());//$NON-NLS-1$
    }

    // Attach the items to each supporting part
    DList supported = newToken == null ? null : newToken.getSupportObjects();
    // This mirrors undo, but it uses attachPart where undo uses addPart, again once per support
    // and item pair.
    if (supported != null) {
      for (Enumeration e1 = supported.elements(); e1.hasMoreElements();) {
        CompositePart part = (CompositePart) e1.nextElement();
        for (Enumeration e2 = items4.elements(); e2.hasMoreElements();) {
          part.attachPart((SceneNode) e2.nextElement());
        }
      }
    }

    // JGL splice moves the elements out of the list it is given, so a clone is passed to keep
    // items4 intact for later undo and redo. For a page list of 5 items the insertion position is
    // 4.
    items.splice(items.size() - 1, (DList) items4.clone());
    editor.removeTokens(items4);
    editor.getEditor().repaintCanvas();
  }

  public String getPresentationName() {
    return decode(""); //$NON-NLS-1$
  }

  // Unmasks an obfuscated string literal.
  private static String decode(String s) {
    // Each character is XORed with a key chosen by its index modulo 5 from a fixed cycle of five
    // values, so a second call with the result gives back the input.
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 48;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 26;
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

// end BitmapObjectCommand
