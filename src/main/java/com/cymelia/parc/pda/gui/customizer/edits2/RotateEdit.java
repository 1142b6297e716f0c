/*
 * Records a rotation of the current selection about a pivot by keeping the drag's start and end
 * points and the zoom at which the drag happened. Redo and undo write the pivot back to the
 * canvas, set the canvas's last position to one end of the drag scaled by the zoom change, and
 * then ask the canvas to rotate the selection toward the other end. Undo runs from end to start
 * and also recomputes the selection bounds, which redo does not.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

public class RotateEdit extends CompoundEdit {
    PageEditorPanel model;
    DrawingCanvas canvas;
    
    SelectionTool view;
    
    Point startPoint,endPoint,pivot;
    float startZoom;

    public RotateEdit(Point start, Point end, DrawingCanvas c, SelectionTool v) {
    	alive=true;
        undoable = true;
        redoable = true;
        canvas = c;
        model = c.getDocument();
        
        startPoint = start;
        endPoint = end;
        // The pivot is captured from the canvas here and written back before each replay, so later
        // changes to the canvas's last point do not shift it.
        pivot = canvas.getLastPoint();
        
        view = v;
        
        startZoom = view.getScale();

    }

    public String getPresentationName() {
        return decodeText("");
    }

    public void onRedo() {	
        // The points were stored at the construction zoom, and this ratio rescales them to the
        // current zoom. For example, a drag recorded at scale 1 and replayed at scale 2 gives a
        // ratio of 2, so a start X of 40 becomes 80; the int casts truncate.
        float ratio = view.getScale() / startZoom;
        
        canvas.setLastPoint(pivot);
        // Sets the canvas's last position to the drag start before rotateSelection, which receives
        // only the target point as arguments.
        canvas.setLastX((int) (startPoint.getX3() * ratio));
        canvas.setLastY((int) (startPoint.getY3() * ratio));
        canvas.rotateSelection((int) (endPoint.getX3() * ratio), (int) (endPoint.getY3() * ratio));
        view.hideMenu();
        view.refreshDragRect();
        canvas.repaint();
    }

    public void onUndo() {
        boolean comp = reversed;
        float ratio = view.getScale() / startZoom;
        
        canvas.setLastPoint(pivot);
        canvas.setLastX((int) (endPoint.getX3() * ratio));
        canvas.setLastY((int) (endPoint.getY3() * ratio));
        canvas.rotateSelection((int) (startPoint.getX3() * ratio), (int) (startPoint.getY3() * ratio));    
        canvas.computeSelectionBounds();
        view.hideMenu();
        view.refreshDragRect();
        canvas.repaint();
        
        // Flip the shared flag while nodes are toggled
        if(Node2.toggled) reversed = !comp;
    }

    public boolean isStructural() {
        // A rotation is structural when the angle between start and end, seen from the pivot,
        // exceeds 0.3926991.
        float angle = GeometryUtils.angleDifference(pivot, startPoint, endPoint);
        if (angle > 0.3926991F)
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
                case 0: key = 96; break;
                case 1: key = 12; break;
                case 2: key = 31; break;
                case 3: key = 72; break;
                default: key = 26; break;
            }
            ca[i] ^= key;
            i++;
        } while (i < len);
        return new String(ca);
    }
}
