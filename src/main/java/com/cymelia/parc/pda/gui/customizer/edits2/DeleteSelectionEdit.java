/*
 * Records the removal of a selection as an undoable step. Undo puts the kept list of items back
 * into the selection tool and the document, and redo takes them out again. Both paths then hide
 * the tool's menu and repaint the canvas, so what is shown follows the list held here.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

public class DeleteSelectionEdit extends CompoundEdit {
    PageEditorPanel model;
    DrawingCanvas canvas;

    /**
     * This is the list passed to the constructor, kept by reference, so later changes to that list
     * also change what undo and redo act on.
     */
    private DList selection;
    protected SelectionTool view;

    public DeleteSelectionEdit(DrawingCanvas canvas, DList selection,
            SelectionTool v) {
        alive=true;
        undoable = true;
        redoable = true;
        this.selection = selection;
        this.canvas = canvas;
        // The document is read once here, and undo and redo use this one rather than asking the
        // canvas again.
        this.model = canvas.getDocument();
        view = v;
    }

    public String getPresentationName() {
        return decodeText("");
    }

    public void onUndo() {

        view.setSelection(selection);
        model.selectItems(selection, false);
        view.hideMenu();
        // After undo, the menu comes back only when the canvas reports a non-null selection.
        if (canvas.getSelection() != null)
            view.showMenu();

        canvas.repaint();
    }

    public void onRedo() {

        view.clearSelection();
        model.deselectItems(selection, false);
        view.hideMenu();
        canvas.repaint();
    }

    /**
     * Always counts as structural, whatever the size of the selection.
     */
    public boolean isStructural() {
        return true;
    }

    // Each char is XORed with a key picked by its position
    private static String decodeText(String s) {
        char[] ca = s.toCharArray();
        int len = ca.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 103; break;
                case 1: key = 69; break;
                case 2: key = 74; break;
                case 3: key = 118; break;
                default: key = 24; break;
            }
            ca[i] ^= key;
            i++;
        } while (i < len);
        return new String(ca);
    }
}
