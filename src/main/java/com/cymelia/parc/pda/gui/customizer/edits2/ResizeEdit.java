/*
 * Records a drag that resizes the selected curve nodes about a pivot point. The constructor turns
 * the start and end drag points into unzoomed distances from a pivot that it takes from the
 * canvas. Redo applies the end-to-start distance ratio on each axis to every SmoothCurveSink in
 * the selection, and undo applies the inverse ratio. isStructural uses the same ratios to flag
 * resizes that change either axis by more than 15 percent.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

import java.util.Enumeration;

public class ResizeEdit extends CompoundEdit {
	PageEditorPanel model;
	DrawingCanvas canvas;
	
	SelectionTool view;

	Point startPoint,endPoint,pivot;

	int anchorX,anchorY;
	
	float zoom;
	float startDx,startDy,endDx,endDy;

	public ResizeEdit(Point start, Point end, DrawingCanvas c, int dragAnchorX, int dragAnchorY,
			SelectionTool v) {super();
		// The reversed flag is read first, and if it is set, the shared Node2.toggled flag is
		// flipped at the end of construction.
		boolean comp = reversed;
		alive=true;
		undoable = true;
		redoable = true;
		
		anchorX = dragAnchorX;
		anchorY = dragAnchorY;
		
		canvas = c;
		model = c.getDocument();
		zoom = v.getScale();

		startPoint = start;
		endPoint = end;
		// The pivot is whatever point the canvas last recorded, so it has to be set before this
		// edit is built.
		pivot = canvas.getLastPoint();

		// Drag points are divided by the zoom, but the pivot is not. For example, an end X of 300
		// at zoom 2 with a pivot X of 100 gives endDx = |150 - 100| = 50.
		endDx = Math.abs(endPoint.getX3() / zoom - pivot.getX3());
		endDy = Math.abs(endPoint.getY3() / zoom - pivot.getY3());
		startDx = Math.abs(startPoint.getX3() / zoom - pivot.getX3());
		startDy = Math.abs(startPoint.getY3() / zoom - pivot.getY3());

		view = v;

		if(comp)
			Node2.toggled = !Node2.toggled;	}

	public String getPresentationName() {
		return decodeText("");
	}

	public void onRedo() {
		boolean toggle = reversed;

		// When reversed is set, the loop condition is false from the start, so no node is resized,
		// though the menu and repaint steps still run.
		for(Enumeration en = canvas.getSelection().elements() ; !toggle ? en.hasMoreElements() : false ;){
			Node2 bu = (Node2) en.nextElement();
			// Nodes that are not SmoothCurveSink are skipped.
			if (!(bu instanceof SmoothCurveSink)) continue;
			((SmoothCurveSink)bu).curveToPoint(endDx/startDx, pivot);
			if (!toggle) ((SmoothCurveSink)bu).quadToPoint(endDy/startDy, pivot);
		}
		view.hideMenu();
		view.showMenu();
		view.refreshDragRect();
		canvas.repaint();
	}

	public void onUndo() {
		boolean toggle = reversed;

		for(Enumeration en = canvas.getSelection().elements() ; !toggle ?en.hasMoreElements() :false ;){
			Node2 bu = (Node2) en.nextElement();
			if (!(bu instanceof SmoothCurveSink)) continue;
			((SmoothCurveSink)bu).curveToPoint(startDx/endDx, pivot);
			if (!toggle) ((SmoothCurveSink)bu).quadToPoint(startDy/endDy, pivot);
		}
		view.hideMenu();
		view.showMenu();
		view.refreshDragRect();
		canvas.repaint();
	}

	public boolean isStructural() {
		float ay, ax;
		// Measures how far each axis ratio is from 1. A ratio of 1.2 gives 0.2, which is above
		// 0.15, so the resize is structural; ratios of 1.1 on both axes are not.
		ax = FloatMath.abs(endDx/startDx-1);
		ay = FloatMath.abs(endDy/startDy-1);
		if (ax > 0.15f || ay > .15f)
			return true;
		else
			return false;
	}

	// Each char is XORed with a key picked by its position
	private static String decodeText(String s) {
		char[] ca = s.toCharArray();
		int len = ca.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0: key = 83; break;
				case 1: key = 94; break;
				case 2: key = 8; break;
				case 3: key = 27; break;
				default: key = 30; break;
			}
			ca[i] ^= key;
			i++;
		} while (i < len);
		return new String(ca);
	}
}
