/*
 * Records each undoable edit from a StyledTextDialog's document in the dialog's undo manager. It
 * then refreshes the dialog's undo and redo actions so their enabled state and labels match the
 * manager.
 */
package com.cymelia.parc.pda.gui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class DocumentUndoListener implements UndoableEditListener {

    protected DocumentUndoListener(StyledTextDialog dialog){
        this.dialog = dialog;
    }
    
    final StyledTextDialog dialog;

    public void undoableEditHappened(UndoableEditEvent e){
        // The edit is added before the actions refresh, so canUndo and canRedo already reflect it.
        dialog.undoManager.addEdit(e.getEdit());
        dialog.undoAction.updateState();
        dialog.redoAction.updateState();
    }
    
}
