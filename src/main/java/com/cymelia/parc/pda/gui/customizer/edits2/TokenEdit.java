package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.tokens.CompositePart;

/**
 * Class for an undoable action on a single token
 */
public class TokenEdit extends UndoAction
{
	/**
	 * The token affected
	 */
	CompositePart token;

	/**
	 * Constructor
	 * @param t the token affected by the edit action
	 * @param model the editing model
	 */
	public TokenEdit(CompositePart t, SelectionTool model)
	{
		super(model);
		this.token=t;
	}

	/**
	 * Undo an action
	 */
	public void revert()
	{
		model.finishGroup(token);
	}

	/**
	 * Redo an action
	 */
	public void reapply()
	{
		model.attachGroup(token);
	}
}
