/*
 * Holds one page of drawn items with its name, size, view transform, dirty, visible and editable
 * flags, an UndoRedoListener and a PageRangeMap history. Both constructors size the page from the
 * items' bounding box. They fall back to 1024 by 768 when the list is empty or the controller's
 * branchFlag is set. promptSave connects the page to the controller's canvas: it loads this page's
 * items onto the canvas to save them, then puts the canvas's own items back and clears the dirty
 * flag.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.gui.PageRangeMap;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class Page
{
  public String name;
  public DList items;
  /**
   * Holds three values; setTransform overwrites them in place instead of replacing the array, so
   * anyone holding this array sees each change.
   */
  public float[] transform = { 0.0F, 0.0F, 1.0F };
  public UndoRedoListener template;
  public boolean dirty = false;
  public boolean visible = true;
  public boolean editable = true;
  public int width;
  public int height;
  public float dpi;
  public PageRangeMap history;
  final ScanScribeController controller;

  /**
   * Uses the given template and history as they are; dpi is not set here and stays at its default
   * of 0.
   */
  public Page(ScanScribeController controller, String name, DList items, UndoRedoListener template, PageRangeMap history)
  {
    this.controller = controller;

    Logger.myLog(unscramble(""));
    this.name = name;
    this.items = items;
    this.template = template;
    this.visible = true;
    this.editable = true;
    if (items.size() > 0)
    {
      BoundingBoxDelegate bounds = GeometryUtils.boundingBoxOf(items);
      // Width and height are the bounding box's blue() and alpha() values, truncated to int; with
      // branchFlag set the box is still computed, but 1024 by 768 replaces its size.
      this.width = ((int) bounds.blue());
      this.height = ((int) bounds.alpha());
      if (ScanScribeController.branchFlag)
      {
        this.width = 1024;
        this.height = 768;
      }
    }
    else {
      this.width = 1024;
      this.height = 768;
    }

    this.history = history;
  }

  public Page(ScanScribeController controller, String name, DList items)
  {
    this.controller = controller;

    Logger.myLog(unscramble(""));
    this.name = name;
    this.items = items;
    // Builds its own UndoRedoListener from the customizer's cut and copy items, so the
    // controller's customizer must already be set when a page is made this way.
    this.template = new UndoRedoListener(controller.customizer.cutItem, controller.customizer.copyItem);
    this.visible = true;
    this.editable = true;
    this.dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    if (items.size() > 0)
    {
      BoundingBoxDelegate bounds = GeometryUtils.boundingBoxOf(items);
      this.width = ((int) bounds.blue());
      this.height = ((int) bounds.alpha());
      if (ScanScribeController.branchFlag)
      {
        this.width = 1024;
        this.height = 768;
      }
    }
    else {
      this.width = 1024;
      this.height = 768;
    }

    this.history = new PageRangeMap();
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public final void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public boolean isEditable() {
    return this.editable;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public float getDpi() {
    return this.dpi;
  }

  public PageRangeMap getHistory() {
    return this.history;
  }

  /**
   * Copies exactly the first three entries of values; an array shorter than three throws
   * ArrayIndexOutOfBoundsException, and any extra entries are ignored.
   */
  public void setTransform(float[] values) {
    this.transform[0] = values[0];
    this.transform[1] = values[1];
    this.transform[2] = values[2];
  }

  /**
   * Asks whether a dirty page should be saved and, on confirmation, saves it.
   * Returns the chosen dialog option, or 2 if the page is not dirty.
   */
  public int promptSave(boolean clearFirst)
  {
    boolean flag = ScanScribeController.branchFlag;
    int i = 2;
    if (isDirty())
    {
      String str;
      if (clearFirst && !flag) {
        str = new String(unscramble("") + this.name + unscramble(""));
      } else {
        str = new String(unscramble("") + this.name + unscramble(""));
      }
      // Option type 1 and message type 3 are Swing's YES_NO_CANCEL_OPTION and QUESTION_MESSAGE, so
      // the result is 0 for yes, 1 for no, 2 for cancel or -1 when the dialog is closed; only 0
      // leads to a save.
      i = JOptionPane.showOptionDialog(this.controller.canvas, str, unscramble(""), 1, 3, null, null, null);
    }

    if (i == 0)
    {
      // Saving goes through the canvas, so the canvas's current items are set aside, this page's
      // items are swapped in for the save, and the originals are restored afterwards.
      DList savedSelection = this.controller.canvas.getItems();
      this.controller.canvas.replaceItems(this.items);
      if (clearFirst) {
        this.controller.canvas.saveAsDocument((ActionEvent) null);
        if (flag) {
          this.controller.canvas.saveFile(this.name, true);
        }
      } else {
        this.controller.canvas.saveFile(this.name, true);
      }
      this.controller.canvas.replaceItems(savedSelection);
      setDirty(false);
    }
    return i;
  }

  /**
   * XORs each character with one of five fixed keys chosen by its index modulo 5, so applying it
   * twice gives back the input.
   */
  private static String unscramble(String s)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 85;
        break;
      case 1:
        key = 104;
        break;
      case 2:
        key = 55;
        break;
      case 3:
        key = 67;
        break;
      default:
        key = 108;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
