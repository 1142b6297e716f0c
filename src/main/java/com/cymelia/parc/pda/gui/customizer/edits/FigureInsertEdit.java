/*
 * Records the insertion of one node into the canvas through the selection tool. Redo adds the node
 * back via the tool and shows its menu. Undo only deselects the node, and shows the menu again
 * only while the canvas still has a selection. Both end with a canvas repaint.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

public class FigureInsertEdit extends CompoundEdit {
    Node2 node;

    PageEditorPanel model;
    DrawingCanvas canvas;
    SelectionTool panel;

    public FigureInsertEdit(Node2 node, DrawingCanvas canvas,
			    SelectionTool panel) {
	this.node = node;
	this.canvas = canvas;
	this.model = canvas.getDocument();
	// Marks the edit alive, undoable and redoable through fields inherited from CompoundEdit.
	alive = true;
	undoable = true;
	redoable = true;

	this.panel = panel;
    }

    public String getPresentationName() {
	return FigureInsertEdit.decodeText("");
    }

    public void onUndo() {
	// The menu is hidden first so that it reappears only if the canvas still holds a selection
	// after the node is deselected.
	panel.deselect(node); panel.hideMenu(); 
	if (canvas.getSelection() != null) { panel.showMenu(); }
	canvas.repaint(); 
    }

    public void onRedo() {
	// The menu is hidden and shown again after the node is added, so it reflects the selection
	// that now includes it.
	panel.addItem(node); panel.hideMenu(); panel.showMenu(); canvas.repaint();
    }
    
    // XOR-decodes an obfuscated string constant
    private static String decodeText(String text) {
	char[] chars = text.toCharArray();
	int length = chars.length;
	int index = 0;
	int check;
	if (length <= 1) {
	    check = 0;
	} else {
	    check = 1;
	}

	while (true) {
	    if (check != 0) {
		if (index >= length) {
		    return new String(chars);
		}
		check = 0;
		continue;
	    }

	    char[] target = chars;
	    int pos = index;
	    while (true) {
		char ch = target[pos];
		int key;
		// The key is chosen by position modulo 5, so the sequence of five keys repeats along the
		// string.
		switch (index % 5) {
		    case 0: {
			key = 116;
			break;
		    }
		    case 1: {
			key = 27;
			break;
		    }
		    case 2: {
			key = 109;
			break;
		    }
		    case 3: {
			key = 54;
			break;
		    }
		    default: {
			key = 14;
			break;
		    }
		}

		target[pos] = ((char)(ch ^ key));
		index++;
		if (length != 0) {
		    check = 1;
		    break;
		}
		target = chars;
		pos = length;
	    }
	}
    }
}
