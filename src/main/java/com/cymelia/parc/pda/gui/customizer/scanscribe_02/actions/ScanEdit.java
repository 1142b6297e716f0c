/*
 * Base for the scribe's undoable edits, adapting javax.swing.undo.UndoableEdit to two subclass
 * hooks, doUndo and doRedo, which undo and redo call directly.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;

import javax.swing.undo.UndoableEdit;

public abstract class ScanEdit implements UndoableEdit {
    protected DList items = new DList();
    protected boolean alive;
    protected boolean undoable;
    protected boolean redoable;

    /**
     * Defaults to neither undoable nor redoable; the subclasses here set both flags to true and
     * nothing resets them.
     */
    public ScanEdit() {
        alive = true;
        undoable = false;
        redoable = false;
    }

    /**
     * Returning false here and in replaceEdit keeps an undo manager from merging edits, so each
     * one stays a separate significant step.
     */
    public boolean addEdit(UndoableEdit undoableEdit) {
        return false;
    }

    public boolean canRedo() {
        return redoable;
    }

    public boolean canUndo() {
        return undoable;
    }

    public void die() {
        alive = false;
    }

    public abstract String getPresentationName();

    public String getUndoPresentationName() {
        return getPresentationName();
    }

    public String getRedoPresentationName() {
        return getPresentationName();
    }

    public boolean isSignificant() {
        return true;
    }

    /**
     * Neither undo nor redo checks alive, canUndo or canRedo before delegating.
     */
    public final void redo() {
        doRedo();
    }

    public final void undo() {
        doUndo();
    }

    public abstract void doUndo();

    public abstract void doRedo();


    public boolean replaceEdit(UndoableEdit undoableEdit) {
        return false;
    }

    public static int debugFlag;

}
