/*
 * Records a change in which a list of items left the selection. Undo hands the list back to the
 * tool and reselects the items in the document. Redo lets the tool capture the current selection
 * and then deselects the items again. Each step hides the menu, and undo shows it again only while
 * the canvas has a selection.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

public class SelectionEdit extends CompoundEdit {

    /**
     * Items affected by the edit. The list passed to the constructor is stored as is and given to
     * the tool on undo.
     */
    private DList items;
    DrawingCanvas canvas;
    protected SelectionTool panel;
    PageEditorPanel model;

    public SelectionEdit(DrawingCanvas canvas, DList items, SelectionTool panel) {
	alive = true;
	undoable = true;
	redoable = true;

	this.items = items;

	this.canvas = canvas;

	this.model = canvas.getDocument();

	this.panel = panel;

    }

    public String getPresentationName() {
	return SelectionEdit.decodeText("");
    }

    public void onUndo() {
	panel.setSelectionList(items);
	// The tool's list is set before the document reselects the items. This is the reverse of redo,
	// which captures the tool's selection before deselecting.
	model.selectItems(items, false);

         panel.hideMenu(); 
	if (canvas.getSelection() != null) {
	    panel.showMenu();
	}
	canvas.repaint();
    }

    public void onRedo() {
	panel.captureSelection();
	model.deselectItems(items, false);
        panel.hideMenu();
	canvas.repaint();
    }

    public boolean isMergeable() {
	// Every selection edit reports itself mergeable, whatever items it holds.
	return true;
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
		// The key is chosen by position modulo 5, so five keys repeat along the string.
		switch (index % 5) {
		    case 0: {
			key = 118;
			break;
		    }
		    case 1: {
			key = 58;
			break;
		    }
		    case 2: {
			key = 49;
			break;
		    }
		    case 3: {
			key = 79;
			break;
		    }
		    default: {
			key = 92;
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
