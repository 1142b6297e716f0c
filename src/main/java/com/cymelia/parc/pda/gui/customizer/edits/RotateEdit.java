/*
 * Records a rotation of the selection about a center point as the two points the drag went
 * between. Undo and redo both set the canvas's last point to that center and its last x and y to
 * one drag point, then call rotateSelection with the other point. As a result, undo rotates from
 * the end point back to the start and redo from the start to the end. Coordinates are scaled by
 * the tool's current zoom over the zoom at construction.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

public class RotateEdit extends CompoundEdit {
    
    PageEditorPanel model;

    DrawingCanvas canvas;
    Point startPoint;
    Point endPoint;
    SelectionTool panel;
    /**
     * Center of rotation, read from the canvas's last point when the edit is built. Both undo and
     * redo restore it before rotating.
     */
    Point center;
    
    float initialScale;

    public RotateEdit(Point startPoint, Point endPoint, DrawingCanvas canvas, SelectionTool panel) {
	alive = true;
	undoable = true;
	redoable = true;

	this.canvas = canvas;

	this.model = canvas.getDocument();

	this.startPoint = startPoint;
	this.endPoint = endPoint;
	
	center = this.canvas.getLastPoint();
	
	this.panel = panel;
	
	initialScale = this.panel.getScale();
    }

    public String getPresentationName() {
	return RotateEdit.decodeText("");
    }

    public void onUndo() {
	
	int flagValue = noOpFlag;
	
	// Example: a zoom of 2 at construction and 1 now gives 0.5, so an end point x of 100 is passed
	// as 50.
	float scale = panel.getScale() / initialScale;

	canvas.setLastPoint(center);

	canvas.setLastX((int)((float)(endPoint.getX3()) * scale));
	canvas.setLastY((int)((float)(endPoint.getY3()) * scale));

	canvas.rotateSelection((int)(startPoint.getX3() * scale),
			       (int)(startPoint.getY3() * scale));
	// Undo also recomputes the selection bounds before the drag rectangle is refreshed; redo does
	// not make this call.
	canvas.computeSelectionBounds();
	panel.hideMenu();
	panel.updateDragRect();
	canvas.repaint();

	if (Node2.toggled) {
	    flagValue++;
	    noOpFlag = flagValue;
	}
    }

    public void onRedo() {

	float scale = panel.getScale() / initialScale;	
	
	canvas.setLastPoint(center);


	canvas.setLastX((int)(startPoint.getX3() * scale));
	canvas.setLastY((int)(startPoint.getY3() * scale));

	canvas.rotateSelection((int)((float)(endPoint.getX3()) * scale), 
			       (int)((float)(endPoint.getY3()) * scale));

	panel.hideMenu();
	panel.updateDragRect();
	canvas.repaint();
    }

    public boolean isMergeable() {

	// Mergeable when the angle between the two drag points about the center exceeds 0.3926991,
	// which equals pi/8.
	if (
	    GeometryUtils.angleDifference(center, startPoint, endPoint) > 
	    0.3926991F
	    ) {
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
			key = 17;
			break;
		    }
		    case 1: {
			key = 29;
			break;
		    }
		    case 2: {
			key = 108;
			break;
		    }
		    case 3: {
			key = 61;
			break;
		    }
		    default: {
			key = 24;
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
