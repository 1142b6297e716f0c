package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.objectspace.jgl.DList;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * The scanned-page edit commands as the controller records them in its undo history
 * (UndoRedoListener.recordEdit: an UndoManager limited to 5 steps).
 */
class ScanEditTest {

    @Test
    void eachRecordedCommandIsOneUndoStepAndTheOldestDieBeyondTheLimit() {
        UndoManager history = new UndoManager();
        history.setLimit(5);
        ScanEdit[] edits = {
            new MoveCommand(new DList(), null, null, 3, 4, null),
            new GroupEdit(new DList(), new DList(), null),
            new GroupCommand(new DList(), null, null),
            new RotateScaleCommand(new DList(), new DList(), null, null, null),
            new TokenEdit(null, null),
            new TokenStateEdit(null, null),
            new TokenBulkEdit(null, null, null, null),
            new FlagEdit(0, null),
        };
        for (ScanEdit edit : edits) {
            history.addEdit(edit);
            assertTrue(history.canUndo());
            assertFalse(history.canRedo());
        }
        for (int i = 0; i < edits.length; i++) {
            assertEquals(i >= edits.length - 5, edits[i].alive, "edit " + i);
        }
    }
}
