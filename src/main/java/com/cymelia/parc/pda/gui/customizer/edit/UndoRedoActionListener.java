package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.edits2.LayoutEdit;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class UndoRedoActionListener implements ActionListener {

	protected JButton undoButton, redoButton;
	protected UndoManager undoManager;
    protected SelectionTool panel;

	/**
	 * Create a new UndoRedoActionListener, and initialize an {@link UndoManager}
	 * with a capacity of 15 undoable edits. Also stores the {@link JButton}
	 * parameters as fields.
	 * 
	 * @param undoButton
	 *            the undo button
	 * @param redoButton
	 *            the redo button
     * @param panel the selection tool being edited
	 */
    public UndoRedoActionListener(JButton undoButton,
                                  JButton redoButton, SelectionTool panel) {
        Logger.log(decodeString(""));
		this.undoButton = undoButton;
		this.redoButton = redoButton;
		undoManager = new UndoManager();
		undoManager.setLimit(15);
        this.panel = panel;
	}

	/**
	 * Responds to button clicks and tells the {@link UndoManager} to perform the
	 * appropriate action. Undo/redo buttons are enabled or disabled if an
	 * operation is undone/redone when there is/there is not an undoable/redoable
	 * edit.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean x = SelectionTool.guard;
		String s = e.getActionCommand();
		if (s.equals(decodeString(""))) {
			if (!undoManager.canUndo())
				return;
			undoManager.undo();
			redoButton.setEnabled(true);
			if (undoManager.canUndo())
				return;
			undoButton.setEnabled(false);
	        if (!x) return;
		}
		if (s.equals(decodeString(""))) {
			undoManager.redo();
			if (!undoManager.canRedo())
				redoButton.setEnabled(false);
			if (undoButton.isEnabled())
				return;
			undoButton.setEnabled(true);
	        if (!x) return;
		}
        if (s.equals(decodeString(""))) {
            panel.hideMenu();
            DrawingCanvas canvas = panel.getCanvas();
            postEdit(new LayoutEdit(canvas, panel));
            // remove the selection
            panel.setSelection(null);
            canvas.getDocument().deselectItems(
                    canvas.getDocument().getItems(), true);
        }
	}

	public void postEdit(UndoableEdit edit) {
		undoManager.addEdit(edit);
		undoButton.setEnabled(true);
		redoButton.setEnabled(false);
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String in) {
        char[] s = in.toCharArray();
        int nchars = s.length;
        int key;
        int i = 0;
        int j = nchars > 1 ? 1 : 0;
        while (j == 0 || i < nchars) {
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 66;
            }
            s[i] = (char) (((int) s[i]) ^ key);
            ++i;
            j = 1;
        }

        return new String(s);
    }
}
