package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

/**
 * A step in editing operation.
 *
 */
public abstract class EditStep {

  public EditStep (SelectionTool controller) {
    this.controller = controller;
  }

  /**
   * Undoes this step.
   */
  public abstract void undo();

  /**
   * Redoes this step.
   */
  public abstract void redo();

  protected SelectionTool controller;
}
