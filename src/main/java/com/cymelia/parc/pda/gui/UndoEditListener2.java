/*
 * Records each undoable edit in the owner's undo manager, then asks the owner's input and
 * selection handlers to refresh their state.
 */
package com.cymelia.parc.pda.gui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * It is only reachable through its owner, since the constructor is protected.
 */
public class UndoEditListener2 implements UndoableEditListener
	{
          final RichTextPane owner;


	/**
	* The one and only constructor
	*/
	protected UndoEditListener2( RichTextPane owner)
		{
		super();

		this.owner = owner;
		}


	public void undoableEditHappened( UndoableEditEvent e)
		{
		owner.undoManager.addEdit( e.getEdit());
		owner.inputHandler.updateState();
		owner.selectionHandler.updateState();
		}
	}
