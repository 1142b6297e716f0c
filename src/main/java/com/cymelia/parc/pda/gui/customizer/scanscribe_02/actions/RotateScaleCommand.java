/*
 * Undoable rotate and scale edit over the selected items, the shapes that deform them, an optional
 * tool part and optional child edits. Undo transforms the shapes with mode 1 and the items with
 * mode 2, recomputes the tool box and then undoes the children. Redo runs in the reverse order:
 * children first, then the items with mode 3 and the tool box. When the controller is in state 9,
 * both directions switch it to pendingOp and install handles. Undo also stores fresh target
 * rectangles, and redo also resets the selection.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class RotateScaleCommand extends ScanEdit {

  ScanScribeController editor;

  DList shapes; // objects used to deform the selected items

  DList items3; // objects selected

  DList children; // child edits

  /**
   * Part whose bounding box is recomputed after each transform. When it is null, that step is
   * skipped.
   */
  CompositePart tool;

  Enumeration enumerator;

  public RotateScaleCommand(DList items, DList shapes, CompositePart tool,
      DList children, ScanScribeController editor) {
    this.items3 = items;
    this.shapes = shapes;
    this.tool = tool;
    this.children = children;
    this.editor = editor;
    alive = true;
    undoable = true;
    redoable = true;
  }

  public void doUndo() {
    Logger.log(decode("")); //$NON-NLS-1$
    // Shapes are transformed before items here. On redo only the items are transformed, with a
    // different mode.
    editor.transformRectangles(shapes, 1);
    editor.transformRectangles(items3, 2);
    if (editor.getState() == 9) {
      // Two separate copyRectangles calls give addHandles and targetRectangles one list each.
      DList newShapes = RotateScaleDragRectangle
          .copyRectangles(shapes, false);
      DList newSavedShapes = RotateScaleDragRectangle.copyRectangles(shapes,
          false);

      editor.setState(editor.pendingOp);
      editor.addHandles(newShapes);
      editor.targetRectangles = newSavedShapes;
    }
    if (tool != null) tool.recomputeBox();
    // Children are undone after this edit's own transform. Redo runs them before the transform, so
    // the two orders mirror each other.
    if (children != null) {
      enumerator = children.elements();
      while (enumerator.hasMoreElements()) {
        ((ScanEdit) enumerator.nextElement()).doUndo();
      }
    }
    editor.getEditor().repaintCanvas();
  }

  public void doRedo() {
    Logger.log(decode("")); //$NON-NLS-1$
    if (children != null) {

      enumerator = children.elements();

      while (enumerator.hasMoreElements()) {
        ((ScanEdit) enumerator.nextElement()).doRedo();
      }
    }
    editor.transformRectangles(items3, 3);
    if (editor.getState() == 9) {

      editor.setState(editor.pendingOp);
      // The new selection is built from the shapes collected from the items, before refresh and
      // before handles are added for the items.
      editor.setSelection(RotateScaleDragRectangle
          .collectShapes(items3));

      editor.refresh();
      editor.addHandles(items3);
    }
    if (tool != null) tool.recomputeBox();
    editor.getEditor().repaintCanvas();
  }

  public String getPresentationName() {
    return decode(""); //$NON-NLS-1$
  }

  // Unmasks an obfuscated string literal.
  private static String decode(String s) {
    // Each character is XORed with a key chosen by its index modulo 5 from a fixed cycle of five
    // values.
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 22;
          break;
        case 3:
          key = 109;
          break;
        default:
          key = 39;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }

}

// end RotateScaleCommand
