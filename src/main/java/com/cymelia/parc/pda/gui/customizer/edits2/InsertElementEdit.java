/*
 * Wraps the insertion of one node as an undoable step that acts only on the selection. Redo
 * selects the node and shows the selection tool's menu, and undo deselects it. No code here adds
 * the node to the document or removes it from the document; only the selection, the menu and the
 * repaint change.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

public class InsertElementEdit extends CompoundEdit {
        Node2 shape;
        PageEditorPanel model;
        DrawingCanvas canvas;
        SelectionTool view;

    public InsertElementEdit(Node2 shape, DrawingCanvas c, SelectionTool v) {
    	this.shape = shape;
            canvas = c;
            model = c.getDocument();
    	alive=true;
        undoable = true;
        redoable = true;
        view = v;
        
    }

    public String getPresentationName() {
        return decodeText("");
    }

    public void onRedo() {
	    view.selectToken(shape);
        view.hideMenu();
        // Unlike undo, redo shows the menu without checking the canvas selection for null.
        view.showMenu();
    	canvas.repaint();
    }

    public void onUndo() {
	    view.deselectToken(shape);
        view.hideMenu();
        // After the node is deselected, the menu returns only if the canvas still has some other
        // selection.
        if (canvas.getSelection()!=null)
            view.showMenu();
    	canvas.repaint();
    }

    // Each char is XORed with a key picked by its position
    private static String decodeText(String s) {
        char[] ca = s.toCharArray();
        int len = ca.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 59; break;
                case 1: key = 14; break;
                case 2: key = 30; break;
                case 3: key = 29; break;
                default: key = 51; break;
            }
            ca[i] ^= key;
            i++;
        } while (i < len);
        return new String(ca);
    }
}
