package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

import javax.swing.undo.UndoableEdit;

/**
 * Base for undoable edits made of a list of steps.
 *
 */
public abstract class CompoundEdit implements UndoableEdit {

  /**
   * Sets up data classes.
   */
  public CompoundEdit() {
    alive = true;
    undoable = false;
    redoable = false;
  }

  /**
   * Appends designated step.
   *
   * @return true
   */
  public boolean addStep(EditStep e) { steps.add(e); return true; }

  /**
   * {@inheritDoc}
   */
  public boolean addEdit(UndoableEdit newEdit) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean canRedo() {
    return redoable;
  }

  /**
   * {@inheritDoc}
   */
  public boolean canUndo() {
    return undoable;
  }

  /**
   * {@inheritDoc}
   */
  public void die() {
    alive = false;
  }

  /**
   * {@inheritDoc}
   */
  public abstract String getPresentationName();

  /**
   * {@inheritDoc}
   */
  public String getRedoPresentationName() {
    return getPresentationName();
  }

  /**
   * {@inheritDoc}
   */
  public String getUndoPresentationName() {
    return getPresentationName();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isSignificant() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public final void redo() {
    if (steps.size() > 0) {
      Enumeration e = steps.elements();
      // with the flag set, the first step is taken without a check
      boolean skipCheck = noOpFlag != 0;
      while (skipCheck || e.hasMoreElements()) {
        skipCheck = false;
        EditStep s = (EditStep)e.nextElement();
        s.redo();
      }
    }
    onRedo();
  }

  /**
   * {@inheritDoc}
   */
  public final void undo() {
    if (steps.size() > 0) {
      Enumeration e = steps.elements();
      // with the flag set, the first step is taken without a check
      boolean skipCheck = noOpFlag != 0;
      while (skipCheck || e.hasMoreElements()) {
        skipCheck = false;
        EditStep s = (EditStep)e.nextElement();
        s.undo();
      }
    }
    onUndo();
  }

  /**
   * {@inheritDoc}
   */
  public boolean replaceEdit(UndoableEdit anEdit) {
    return false;
  }

  protected boolean alive, undoable, redoable;
  protected DList steps = new DList();

  /**
   * Called after all steps have been undone.
   */
  public abstract void onUndo();

  /**
   * Called after all steps have been redone.
   */
  public abstract void onRedo();

  /**
   * Determines whether designated edits may be merged.
   *
   * @return false
   */
  public boolean isMergeable() { return false; }

  /**
   * When non-zero, loops over steps take the first element without checking for one.
   */
  public static int noOpFlag;

}
