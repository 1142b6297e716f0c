package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.tokens.CompositePart;

import java.util.Enumeration;

/**
 * Class for an undoable action on a list of tokens
 */
public class TokenListEdit extends UndoAction
{
	/**
	 * The tokens affected by the edit
	 */
	DList tokens;

	/**
	 * Constructor
	 */
	public TokenListEdit(DList tokens, SelectionTool model)
	{
		super(model);
		this.tokens=tokens;
	}

	/**
	 * Undo an action
	 */
	public void revert()
	{
		Enumeration e=tokens.elements();
		// When reversed, the first element is taken without checking for more
		boolean check=!CompoundEdit.reversed;
		while(!check||e.hasMoreElements())
		{
			model.attachGroup((CompositePart)e.nextElement());
			check=true;
		}
	}

	/**
	 * Redo an action
	 */
	 public void reapply()
	{
		Enumeration e=tokens.elements();
		// When reversed, the first element is taken without checking for more
		boolean check=!CompoundEdit.reversed;
		while(!check||e.hasMoreElements())
		{
			model.finishGroup((CompositePart)e.nextElement());
			check=true;
		}
	}
}
