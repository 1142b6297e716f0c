/*
 * Checks that an UndoRedoListener moves edits between its undo and redo sides and keeps the two
 * buttons' enabled states in step with them. The edit helper builds CompoundEdits whose step and
 * hooks write to the shared log, so each assertion on the log fixes both which calls ran and their
 * order. JUnit creates a new instance for each test method, so every test starts with an empty
 * log, fresh buttons and an empty listener.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.parc.pda.gui.customizer.edits.CompoundEdit;
import com.cymelia.parc.pda.gui.customizer.edits.EditStep;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * The undo and redo buttons of the tools customizer over the edits of the edits package.
 */
class UndoRedoListenerTest {

    private final List<String> log = new ArrayList<>();
    private final JButton undoButton = new JButton();
    private final JButton redoButton = new JButton();
    /**
     * The listener gets both buttons and a null third argument; the tests only ever change its
     * state through addEdit and actionPerformed.
     */
    private final UndoRedoListener listener = new UndoRedoListener(undoButton, redoButton, null);

    /**
     * Both buttons start disabled, so any button that is enabled in an assertion was enabled by
     * the listener.
     */
    UndoRedoListenerTest() {
        // as zzzztCustomizer sets them up
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
    }

    /**
     * The edit is marked undoable and redoable in its initializer and given one step. The
     * assertions show that the step's undo or redo is logged before the edit's own onUndo or
     * onRedo.
     */
    private CompoundEdit edit(String name) {
        CompoundEdit edit = new CompoundEdit() {
            {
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
        };
        edit.addStep(new EditStep(null) {
            public void undo() {
                log.add("step undo " + name);
            }

            public void redo() {
                log.add("step redo " + name);
            }
        });
        return edit;
    }

    /**
     * The event's source is the button itself, as it would be for a real click on it.
     */
    private void click(JButton button) {
        listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getText()));
    }

    @Test
    void buttonsFollowTheEditStack() {
        listener.addEdit(edit("drag"));
        assertTrue(undoButton.isEnabled());
        assertFalse(redoButton.isEnabled());

        // One undo runs the step first and then the hook, and it swaps which button is enabled.
        click(undoButton);
        assertEquals(List.of("step undo drag", "undo drag"), log);
        assertFalse(undoButton.isEnabled());
        assertTrue(redoButton.isEnabled());

        click(redoButton);
        assertEquals(List.of("step undo drag", "undo drag", "step redo drag", "redo drag"), log);
        assertTrue(undoButton.isEnabled());
        assertFalse(redoButton.isEnabled());
    }

    @Test
    void undoOnAnEmptyStackAndANewEditAfterUndoLeaveNothingToRedo() {
        // Undo with nothing recorded logs nothing and leaves redo disabled.
        click(undoButton);
        assertTrue(log.isEmpty());
        assertFalse(redoButton.isEnabled());

        listener.addEdit(edit("first"));
        click(undoButton);
        // Adding an edit after an undo leaves nothing to redo: the redo click below adds nothing,
        // and the log still holds only the undo of "first".
        listener.addEdit(edit("second"));
        assertFalse(redoButton.isEnabled());
        click(redoButton);
        assertEquals(List.of("step undo first", "undo first"), log);
    }
}
