/*
 * Records undo steps in a shared log through two test doubles and runs them through a Swing
 * UndoManager: Step is a sub-action and Edit is a CompoundEdit that holds Steps. The logged order
 * shows that sub-actions are reverted and reapplied in the order they were added, before the
 * edit's own hook runs.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * The undo edits of the edit customizer, kept in an UndoManager of 15 edits as
 * UndoRedoActionListener.postEdit keeps them.
 */
class CompoundEditTest {

    /**
     * The inner Step and Edit instances append to this list directly; each test gets a new one.
     */
    private final List<String> log = new ArrayList<>();

    private class Step extends UndoAction {
        private final String name;

        Step(String name) {
            // Passes null to the UndoAction constructor; these steps touch nothing but the log.
            super(null);
            this.name = name;
        }

        public void revert() {
            log.add("revert " + name);
        }

        public void reapply() {
            log.add("reapply " + name);
        }
    }

    private class Edit extends CompoundEdit {
        private final String name;

        Edit(String name) {
            this.name = name;
            // Sets the inherited undoable and redoable flags before the edit is handed to the
            // manager.
            undoable = true;
            redoable = true;
        }

        public String getPresentationName() {
            return name;
        }

        public void onUndo() {
            log.add("undo " + name);
        }

        public void onRedo() {
            log.add("redo " + name);
        }
    }

    private UndoManager manager() {
        UndoManager m = new UndoManager();
        m.setLimit(15);
        return m;
    }

    @Test
    void undoRevertsEachSubActionBeforeTheEditAndRedoReappliesThem() {
        UndoManager m = manager();
        Edit edit = new Edit("move");
        edit.addAction(new Step("group"));
        edit.addAction(new Step("groups"));
        m.addEdit(edit);

        assertTrue(m.canUndo());
        m.undo();
        // Sub-actions are reverted in the order they were added, group before groups, and only
        // then does the edit's onUndo run.
        assertEquals(List.of("revert group", "revert groups", "undo move"), log);
        // The manager held one edit, so after it is undone only redo remains.
        assertFalse(m.canUndo());
        assertTrue(m.canRedo());

        log.clear();
        m.redo();
        assertEquals(List.of("reapply group", "reapply groups", "redo move"), log);
    }

    @Test
    void editsStaySeparateAndAnEditWithoutSubActionsRunsOnlyItsHook() {
        UndoManager m = manager();
        Edit first = new Edit("first");
        first.addAction(new Step("a"));
        m.addEdit(first);
        // The second edit is kept as its own entry and is not absorbed into the first, so each
        // undo takes back one edit.
        m.addEdit(new Edit("second"));

        m.undo();
        // The second edit has no sub-actions, so only its onUndo is logged.
        assertEquals(List.of("undo second"), log);
        m.undo();
        assertEquals(List.of("undo second", "revert a", "undo first"), log);
    }
}
