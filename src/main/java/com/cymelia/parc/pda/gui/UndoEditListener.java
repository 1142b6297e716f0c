/*
 * Records each undoable edit of a TextInputDialog in the dialog's undo manager. It then refreshes
 * the dialog's editListener and editHandler so they reflect the new history.
 */
package com.cymelia.parc.pda.gui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class UndoEditListener implements UndoableEditListener {

    protected UndoEditListener(TextInputDialog _dialog){
        dialog = _dialog;
    }
  
    final TextInputDialog dialog;

    public void undoableEditHappened(UndoableEditEvent e){
        // The edit is added first, so both refreshes see the updated undo and redo availability.
        dialog.undoManager.addEdit(e.getEdit());
        dialog.editListener.updateState();
        dialog.editHandler.updateState();
    }
}
