/*
 * Commits the current selection stroke on an action event. It hides the menu, snapshots the state
 * into a ReorderEdit, deselects the stroke and applies the selection polygon. It then stores the
 * resulting selection and item lists as the edit's redo lists and posts the edit. With no current
 * stroke it only logs a message.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.edits2.ReorderEdit;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	final class CommitActionListener implements ActionListener
	{
		final SelectionTool owner;

		CommitActionListener(SelectionTool owner_)
		{
			owner = owner_;
		}

		public void actionPerformed(ActionEvent e)
		{

			if (owner.currentStroke != null)
			{
				owner.hideMenu();
				// Taken before the stroke is deselected and the polygon applied, so the snapshot
				// holds the state from before this action.
				ReorderEdit cc = owner.createSnapshotCommand();
				owner.document.deselectItem(owner.currentStroke);
				owner.document.repaintCanvas();
				owner.clickPending = false;
				owner.applyPolygon(owner.selectionPolygon);
				// When applying the polygon leaves no selection, no edit is posted, but the menu
				// stays hidden and the stroke stays deselected.
				if (owner.canvas.getSelection() == null)
					return;
				
				// Cloning keeps later changes to the live selection and item lists out of the
				// edit's redo lists.
				cc.setRedoLists(
					(DList) owner.canvas.getSelection().clone(),
					(DList) owner.document.getItems().clone());
				cc.setPending(SelectionTool.getErasedTokens(owner));
				// The same erased-token list is both stored as pending on the edit and processed
				// into it, before the mode switch.
				owner.processList(SelectionTool.getErasedTokens(owner), cc);
				
				owner.setMode(2);
				
				owner.commandHandler.postEdit(cc);
			}
			else Logger.log(decode(""));
		}

		/**
		 * For a non-empty input, XORs each character in place with one of five keys, chosen by
		 * index modulo 5, and returns the result as a new String.
		 */
		private static String decode(String s)
		{
			char[] chars = s.toCharArray();
			int length = chars.length;
			int index = 0;
			int skip;
			if (length <= 1)
				skip = 0;
			else
				skip = 1;
			while (true)
			{
				if (skip != 0)
				{
					if (index >= length)
						return new String(chars);
					skip = 0;
					continue;
				}
				char[] target = chars;
				int pos = index;
				while (true)
				{
					char ch = target[pos];
					int key;
					switch (index % 5)
					{
						case 0:
							key = 20;
							break;
						case 1:
							key = 22;
							break;
						case 2:
							key = 62;
							break;
						case 3:
							key = 103;
							break;
						default:
							key = 113;
							break;
					}
					target[pos] = (char) (ch ^ key);
					index++;
					if (length != 0)
					{
						skip = 1;
						break;
					}
					target = chars;
					pos = length;
				}
			}
		}

	}
