/*
 * Routes button clicks by source: undo and redo step an UndoManager capped at 15 edits and reset
 * both buttons' enabled state, while any other source hides the menu, records a ToolbarLayoutEdit
 * and then empties the selection list and deselects every document item.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.edits.ToolbarLayoutEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Keeps the undoable edits of the selection tool (at most 15) and serves the undo and redo
 * buttons; any other button clears the page, as an undoable edit.
 */
public class UndoRedoListener implements ActionListener
{
    protected JButton undoButton, redoButton;
    protected UndoManager undoManager;
    protected SelectionTool canvas;

    public UndoRedoListener(JButton undoButton, JButton redoButton, SelectionTool canvas)
    {
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        undoManager = new UndoManager();
        undoManager.setLimit(15);
        this.canvas = canvas;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == undoButton)
        {
            // UndoManager.undo throws CannotUndoException when nothing is left, so the call is
            // guarded.
            if (!undoManager.canUndo())
            {
                return;
            }
            undoManager.undo();
            // After an undo the edit can be redone, so redo is enabled without asking.
            redoButton.setEnabled(true);
            undoButton.setEnabled(undoManager.canUndo());
        }
        else if (e.getSource() == redoButton)
        {
            if (!undoManager.canRedo())
            {
                return;
            }
            undoManager.redo();
            redoButton.setEnabled(undoManager.canRedo());
            undoButton.setEnabled(true);
        }
        else
        {
            canvas.hideMenu();
            DrawingCanvas view = canvas.getView();
            // The edit is built before the page is cleared, while the items are still there.
            addEdit(new ToolbarLayoutEdit(view, canvas));
            // remove the selection and every item
            canvas.setSelectionList(null);
            view.getDocument().deselectItems(view.getDocument().getItems(), true);
        }
    }

    public void addEdit(UndoableEdit edit)
    {
        undoManager.addEdit(edit);
        // Adding an edit discards any edits waiting to be redone, hence redo is disabled.
        undoButton.setEnabled(true);
        redoButton.setEnabled(false);
    }
}
