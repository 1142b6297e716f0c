/*
 * Records a move of the selection by a pixel offset taken at the zoom of that moment. Redo moves
 * the selection by the offset rescaled to the current zoom, and undo moves it by the negated
 * offset. Both then hide the menu, refresh the drag rectangle and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

public class TranslateEdit extends CompoundEdit {
	PageEditorPanel model;
        DrawingCanvas canvas;
	
        SelectionTool view;
        
	int deltaX, deltaY;
	float zoom;

public TranslateEdit(int dx, int dy, DrawingCanvas c, SelectionTool v) {
	canvas = c;
	model = c.getDocument();

	alive=true;
	undoable = true;
        redoable = true;

	deltaX = dx;
	deltaY = dy;

	view = v;
	zoom = view.getScale();
}

public String getPresentationName() {
	return decodeText("");
}

public void onRedo() {
            // The offset is rescaled to the current zoom. For example, a dx of 30 recorded at zoom
            // 1 and replayed at zoom 2 moves the selection by 60.
            float ratio = view.getScale() / zoom;
            canvas.moveSelection((int) (deltaX * ratio), (int) (deltaY * ratio));
        view.hideMenu();
        view.refreshDragRect();
	canvas.repaint();
}

public void onUndo() {
    float ratio = view.getScale() / zoom;
    // Negation happens before the int cast, so truncation matches redo: a scaled 7.5 moves by 7 in
    // redo and by -7 here.
    canvas.moveSelection((int) -(deltaX * ratio), (int) -(deltaY * ratio));
    view.hideMenu();
    view.refreshDragRect();
    canvas.repaint();
}

public boolean isStructural() {
	// Uses the length of the unscaled offset. A dx of 30 and a dy of 40 give 50, which is above
	// 40, so the move is structural; 24 by 32 gives exactly 40 and is not.
	if (Math.sqrt(deltaX*deltaX + deltaY*deltaY) > 40.0)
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
                case 0: key = 103; break;
                case 1: key = 93; break;
                case 2: key = 94; break;
                case 3: key = 11; break;
                default: key = 96; break;
            }
            ca[i] ^= key;
            i++;
        } while (i < len);
        return new String(ca);
    }
}
