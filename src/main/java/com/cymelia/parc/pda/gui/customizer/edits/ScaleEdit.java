/*
 * Records a uniform scaling of the selection as one factor derived from a vertical drag. Redo
 * scales the canvas selection by the factor and undo by its reciprocal. Each is followed by a menu
 * refresh and a repaint.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;

public class ScaleEdit extends CompoundEdit {
    PageEditorPanel model;

    DrawingCanvas canvas;
    float scale;

    SelectionTool panel;

    public ScaleEdit(Point startPoint, Point endPoint, DrawingCanvas canvas, SelectionTool panel) {
	alive = true;
	undoable = true;
	redoable = true;

	this.canvas = canvas;
	this.model = canvas.getDocument();

	// Dragging up by 100 points per unit of tool scale adds 1 to the factor. Start y 200 and end y
	// 150 at scale 1 give 1 + 50 / 100 = 1.5; dragging down by 50 gives 0.5.
	this.scale = 1F + (startPoint.getY3() - endPoint.getY3()) / (100F * panel.getScale()); 

	this.panel = panel;
    }

    public String getPresentationName() {
	return ScaleEdit.decodeText("");
    }

    public void onUndo() {
	// Scaling by the reciprocal reverses the redo, so a factor of 1.5 is undone with about 0.667.
	canvas.scaleSelection(1F / scale);
        panel.hideMenu(); panel.showMenu();
	canvas.repaint();
    }

    public void onRedo() {

	canvas.scaleSelection(scale);
        panel.hideMenu(); panel.showMenu();
	canvas.repaint();

    }

    public boolean isMergeable() {
	// always mergeable if other than 30% scaling
	if (scale > 1.3F || scale < 0.7F) {
	    return true;
	}
	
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
		// The key is chosen by position modulo 5, so five keys repeat along the string.
		switch (index % 5) {
		    case 0: {
			key = 116;
			break;
		    }
		    case 1: {
			key = 78;
			break;
		    }
		    case 2: {
			key = 74;
			break;
		    }
		    case 3: {
			key = 15;
			break;
		    }
		    default: {
			key = 103;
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
