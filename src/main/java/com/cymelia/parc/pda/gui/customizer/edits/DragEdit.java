/*
 * Records one move of the canvas selection by a pixel offset so that it can be undone and redone.
 * Undo and redo each move the selection by the stored offset. Undo negates the offset, and both
 * scale it by how far the tool's zoom has changed since the edit was made. Each then hides the
 * tool's menu, refreshes its drag rectangle and repaints the canvas.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

public class DragEdit extends CompoundEdit {
    
    PageEditorPanel model;

    DrawingCanvas canvas;
    int dx;
    int dy;
    SelectionTool panel;
    
    /**
     * Tool scale at the time the drag was recorded. Undo and redo divide the current scale by it
     * so that the stored offset matches the present zoom.
     */
    float initialScale;

    public DragEdit(int dx, int dy, DrawingCanvas canvas, SelectionTool panel) {
	this.canvas = canvas;
	this.model = canvas.getDocument();
	alive = true;
	undoable = true;
	redoable = true;

	this.dx = dx;
	this.dy = dy;

	this.panel = panel;
	
	initialScale = this.panel.getScale();
    }

    public String getPresentationName() {
	return DragEdit.decodeText("");
    }

    public void onUndo() {

	
	// Example: dx 20 recorded at scale 1 and replayed at scale 2 gives a ratio of 2, so the
	// selection moves by -40. The int casts truncate toward zero.
	float scale = panel.getScale() / initialScale;
	
	
	canvas.moveSelection((int)-(dx * scale),
			     (int)-(dy * scale));
	panel.hideMenu();
	panel.updateDragRect();
	canvas.repaint();
    }

    public void onRedo() {
	
	float scale = panel.getScale() / initialScale;
	
	canvas.moveSelection((int)(dx * scale),
			     (int)(dy * scale));
	panel.hideMenu();
	panel.updateDragRect(); 
	canvas.repaint();
    }

    public boolean isMergeable() {
	// Large drags count as mergeable. dx 30 and dy 40 give a distance of 50, which exceeds 40, so
	// the result is true. dx 20 and dy 20 give about 28.3, so the result is false.
	if (Math.sqrt(dx * dx + dy * dy) > 40) { return true; }
	return false;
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
		// The key is chosen by the character's position modulo 5, so five keys repeat along the
		// string and each character is XORed in place.
		switch (index % 5) {
		    case 0 : {
			key = 10;
			break;
		    }
		    case 1 : {
			key = 99;
			break;
		    }
		    case 2 : {
			key = 23;
			break;
		    }
		    case 3 : {
			key = 119;
			break;
		    }
		    default : {
			key = 36;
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
