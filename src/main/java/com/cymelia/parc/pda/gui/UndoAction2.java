/*
 * Swing action that undoes the last edit in its StyledTextDialog's undoManager, then refreshes its
 * own enabled state and name and the dialog's redo action. It starts disabled until updateState
 * finds something to undo.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

class UndoAction2 extends AbstractAction {

	final StyledTextDialog owner;

	public UndoAction2(StyledTextDialog t) {
		super(UndoAction2.decrypt(""));
		owner = t;
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// A CannotUndoException is only logged; both actions are still refreshed afterwards.
			owner.undoManager.undo();
		} catch (CannotUndoException ex) {
			 Logger.log(UndoAction2.decrypt("") + ex);
		}
		updateState();
		// The redo action is refreshed because an undo makes a redo possible.
		owner.redoAction.updateState();
	}

	/**
	 * Enabled exactly when canUndo is true, with the property set to the manager's undo name, else
	 * to a fixed text.
	 */
	protected void updateState() {
		if (owner.undoManager.canUndo()) {
			setEnabled(true);
			putValue(UndoAction2.decrypt(""), owner.undoManager.getUndoPresentationName());
		} else {
			setEnabled(false);
			putValue(UndoAction2.decrypt(""), UndoAction2.decrypt(""));
		}
	}

	// XOR-decodes an obfuscated string constant.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key = 0;
			switch (i % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}
}
