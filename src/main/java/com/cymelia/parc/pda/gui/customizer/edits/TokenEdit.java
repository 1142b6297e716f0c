package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;
import com.cymelia.parc.pda.tokens.CompositePart;

/**
 * Describes an edit of a token.
 *
 */
public class TokenEdit extends EditStep
{

  /**
   * Sets up this step to describe an edit of a token.
   */
  public TokenEdit(CompositePart token, SelectionTool controller) {
    super(controller);
    this.token = token;
  }

  /**
   * {@inheritDoc}
   */
  public void undo() {
    controller.finishGroup(token);
  }

  /**
   * {@inheritDoc}
   */
  public void redo() {
    controller.attachGroup(token);
  }

  CompositePart token;
}
