package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

/**
 * Abstract class defining required interface for subactions
 */
public abstract class UndoAction
{
	/**
	 * The editing model
	 */
	protected SelectionTool model;

	/**
	 * Constructor
	 */
	public UndoAction(SelectionTool model)
	{
		this.model=model;
	}

	/**
	 * Undo an action
	 */
	public abstract void revert();

	/**
	 * Redo an action
	 */
	 public abstract void reapply();

}
