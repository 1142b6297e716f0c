/*
 * Records a resize of the selected figures as per-axis ratios around an anchor point, which is
 * taken from the canvas when the edit is built. The constructor turns the start and end points
 * into distances from that anchor in unscaled coordinates. Undo and redo walk the canvas selection
 * and apply the ratio of those distances to each figure that is a SmoothCurveSink: first along x
 * via curveToPoint, then along y via quadToPoint. Afterwards they refresh the tool's menu and drag
 * rectangle and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.edits;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.tools.SelectionTool;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

import java.util.Enumeration;

public class ResizeEdit extends CompoundEdit {

    PageEditorPanel model;

    DrawingCanvas canvas;
    Point startPoint;
    Point endPoint;
    /**
     * Anchor of the resize, read from the canvas's last point at construction. Distances on both
     * axes are measured from it.
     */
    Point origin;
    int offsetX;
    int offsetY;
    /**
     * Despite its name, this holds the distance from the anchor to the end point along x.
     * endXRatio holds the distance to the start point.
     */
    float startXRatio;
    float startYRatio;
    float endXRatio;
    float endYRatio;
    SelectionTool panel;
    float scale;

    public ResizeEdit(Point startPoint, Point endPoint, DrawingCanvas canvas, int offsetX, int offsetY,  SelectionTool panel) {
	int flagValue = noOpFlag;

	alive = true;
	undoable = true;
	redoable = true;

	this.offsetX = offsetX;
	this.offsetY = offsetY;

	this.canvas = canvas;

	this.model = canvas.getDocument();

	this.scale = panel.getScale();

	this.startPoint = startPoint;
	this.endPoint = endPoint;


	this.origin = this.canvas.getLastPoint();

	// Only the dragged points are divided by the tool scale; the anchor coordinates are used as
	// read. Example at scale 1 with anchor x 10, start x 60 and end x 110: startXRatio is 100 and
	// endXRatio is 50.
	this.startXRatio = Math.abs((endPoint.getX3() / this.scale) - 
				    this.origin.getX3());
	this.startYRatio = Math.abs((endPoint.getY3() / this.scale) - 
				    this.origin.getY3());
	this.endXRatio = Math.abs((startPoint.getX3() / this.scale) - 
				  this.origin.getX3());
	this.endYRatio = Math.abs((startPoint.getY3() / this.scale) - 
				  this.origin.getY3());

	this.panel = panel;

	if (flagValue != 0) {
	    Node2.toggled = !Node2.toggled; 
	}
    }

    public String getPresentationName() {
	return ResizeEdit.decodeText("");
    }

    public void onUndo() {

	boolean nFlag = noOpFlag != 0;

	Enumeration e = canvas.getSelection().elements();
	
	// with the shared flag set, the first element is taken without a check
	boolean skipCheck = nFlag;
	
	while (skipCheck || e.hasMoreElements()) {
	    skipCheck = false;
	    Node2 n = (Node2) e.nextElement();
	    // Selected nodes that are not SmoothCurveSink are left unchanged by the resize.
	    if (!(n instanceof SmoothCurveSink)) { continue; }
	    SmoothCurveSink n1 = (SmoothCurveSink) n;

	    do {
		// Undo uses the start distance over the end distance. With the numbers above, 50 / 100 =
		// 0.5 shrinks x back to its size before the drag.
		n1.curveToPoint(endXRatio / startXRatio, origin);
	    } while (nFlag);

	    n1.quadToPoint(endYRatio / startYRatio, origin);

	}
	
	// Hiding then showing the menu and updating the drag rectangle keeps the tool's overlays in
	// step with the new figure bounds.
	panel.hideMenu(); panel.showMenu();
	panel.updateDragRect();
	canvas.repaint();
    }

    public void onRedo() {

	boolean nFlag = noOpFlag != 0;

	Enumeration e = canvas.getSelection().elements();
	
	// with the shared flag set, the first element is taken without a check
	boolean skipCheck = nFlag;
	
	while (skipCheck || e.hasMoreElements()) {
	    skipCheck = false;
	    Node2 n = (Node2) e.nextElement();
	    if (!(n instanceof SmoothCurveSink)) { continue; }
	    
	    SmoothCurveSink n1 = (SmoothCurveSink) n;
	    do {
		// Redo uses the inverse factor, which is 100 / 50 = 2 in the same example.
		n1.curveToPoint(startXRatio / endXRatio, origin);
	    } while (nFlag);

	    n1.quadToPoint(startYRatio / endYRatio, origin);

	}
	
	panel.hideMenu(); panel.showMenu();
	panel.updateDragRect();
	canvas.repaint();
    }

    public boolean isMergeable() {

	// Mergeable when either axis changed by more than 15 percent. A factor of 2 gives 1.0 on x, so
	// the result is true. Factors of 1.1 on both axes give 0.1 each, so the result is false.
	float xd = FloatMath.abs((startXRatio / endXRatio) - 1.0F);
	float yd = FloatMath.abs((startYRatio / endYRatio) - 1.0F);

	if ((xd > 0.15F) || (yd > 0.15F)) {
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
		// The key is chosen by position modulo 5, so five keys repeat across the characters.
		switch (index % 5) {
		    case 0: {
			key = 70;
			break;
		    }

		    case 1: {
			key = 8;
			break;
		    }

		    case 2: {
			key = 74;
			break;
		    }

		    case 3: {
			key = 75;
			break;
		    }

		    default: {
			key = 63;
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
