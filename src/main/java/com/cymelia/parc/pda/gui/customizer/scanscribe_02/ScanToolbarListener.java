/*
 * Handles toolbar commands for the scan controller. Each event first resets the controller state
 * to 0 and logs the command, then compares it against decoded strings to choose an action: open,
 * revert, save, save-as, export, close, print, page size, new entry or pack. A command that
 * matches nothing is treated as a file name and opened. File operations run with raised thread
 * priority, which is restored in finally. After save-as and export, the current page's name, the
 * frame message and the frame selection follow the editor's new file name.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PageLayoutDialog;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScanToolbarListener implements ActionListener{

	public ScanScribeController customizer;
	/**
	 * Captured once from the controller when the listener is constructed.
	 */
	private PageEditorPanel editor;

	public ScanToolbarListener(ScanScribeController customizer)
	{
		this.customizer = customizer;
		this.editor = customizer.getEditor();
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// The state is reset to 0 on every toolbar event, before any branch runs.
		customizer.setState(0);

		Logger.log(decryptString("") + command);

		if (command.equals(decryptString("")))
		{
			DList fvector = new DList();
			// Hands the controller's next name and a new empty DList to processEntries.
			customizer.processEntries(customizer.nextName(), fvector);
		}
		else if (command.equals(decryptString("")))
		{
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				editor.revertWithPrompt(e, false);
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			int retVal = 0;
			// The save prompt appears only for a dirty page; a result of 2 stops the open, and any
			// other value, including the default 0 when no prompt is shown, lets it proceed.
			if (customizer.getCurrentPage().isDirty())
			{
				retVal = customizer.getCurrentPage().promptSave(false);
			}
			if (retVal != 2)
			{
				editor.onOpen(e);
			}
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			int retVal = 0;
			if (customizer.getCurrentPage().isDirty())
			{
				// Same flow as open, but it reopens the editor's current file, and true is passed
				// to promptSave.
				retVal = customizer.getCurrentPage().promptSave(true);
			}
			if (retVal != 2)
			{
				editor.openFile(editor.getFileName(), false);
			}
		}
		else if (command.equals(decryptString("")))
		{

			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				editor.saveWithPrompt(e, true);
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}
			// The page is marked clean only if the editor reports itself clean after saving.
			if (!editor.isDirty()) customizer.getCurrentPage().setDirty(false);

		}
		else if (command.equals(decryptString("")))
		{
			int oldPriority = PdaUtils.boostThreadPriority();
			// The old name is kept so that finally can remove its entry from the frame selection;
			// the rename in finally runs even if saveAsDocument throws.
			String oldName = customizer.getCurrentPage().getName();

			try
			{
				editor.saveAsDocument(e);
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
				String newName = editor.getFileName();

				customizer.getEditor().getFrame().getSelection().remove(oldName);
				customizer.getEditor().getFrame().setMessage(newName);
				customizer.getCurrentPage().setName(newName);
			}
			if (!editor.isDirty()) customizer.getCurrentPage().setDirty(false);

		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			// The controller state is captured before the export runs; the rename afterwards
			// mirrors save-as.
			customizer.captureState(customizer.callback);
			int oldPriority = PdaUtils.boostThreadPriority();
			String oldName = customizer.getCurrentPage().getName();

			try
			{
				editor.exportBitmapsAction(e);
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
				String newName = editor.getFileName();
				customizer.getEditor().getFrame().getSelection().remove(oldName);
				customizer.getEditor().getFrame().setMessage(newName);
				customizer.getCurrentPage().setName(newName);
			}

		}

		else if (command.equals(decryptString("")))
		{
			editor.confirmAndClose(false);
		}
		else if (command.equals(decryptString("")))
		{
			editor.printAction();
		}
		else if (command.equals(decryptString("")))
		{
			// The size dialog
			PageLayoutDialog sizeDialog = editor.zoomer;

			// Fill in new Height and Width
			sizeDialog.setWidth(editor.canvas.getDocumentWidth(), false);
			sizeDialog.setHeight(editor.canvas.getDocumentHeight(), false);

			// Popup the dialog
			sizeDialog.showDialog();

			// Now set new page width, height
			int newWidth = sizeDialog.getWidth();
			// Values are read after showDialog returns. They set the canvas document size, then
			// the rulers are updated using the dialog resolution, and the canvas is resized to
			// match.
			int newHeight = sizeDialog.getHeight();

			editor.canvas.setDocumentWidth(newWidth);
			editor.canvas.setDocumentHeight(newHeight);
			editor.updateRulers(sizeDialog.getResolution());

			editor.canvas.resizeCanvas(newWidth, newHeight);
			return;

		}

		else if (command.equals(decryptString("")))
		{
			DList fvector = new DList();
			customizer.processEntries(customizer.nextName(), fvector);
		}

		else if (command.equals(decryptString("")))
		{
			// Packing is skipped while the controller state is 2.
			if (customizer.getState() == 2)
			{
				return;
			}

			editor.getFrame().pack2();
		}
		else
		{
			// Fallback branch: the raw command text is passed to openFile as a file name, with
			// priority raised only for the open.
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				// else assume it is a file and try to do file open
				editor.openFile(command, false);
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}
		}
	}

	/**
	 * Decodes a string by XOR-ing each character with a five-value key.
	 */
	private static String decryptString(String s)
	{
		// Uses the same XOR scheme as the menu listener, but with its own five-value key.
		char[] array = s.toCharArray();
		int length = array.length;
		for (int i = 0; i < length; i++)
		{
			int c = 0;
			switch (i % 5)
			{
			case 0:
				c = 0x26;
				break;

			case 1:
				c = 0x45;
				break;

			case 2:
				c = 0x4f;
				break;

			case 3:
				c = 0x10;
				break;

			default:
				c = 0x76;
				break;
			}
			array[i] ^= c;
		}
		return new String(array);
	}

}
