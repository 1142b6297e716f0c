/*
 * Records a uniform scaling of the selection derived from a vertical drag. The factor is fixed at
 * construction. Redo scales the selection by that factor and undo by its reciprocal, and each then
 * rebuilds the selection tool's menu and repaints.
 */
package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

public class ScaleEdit extends CompoundEdit {
    PageEditorPanel model;
    DrawingCanvas canvas;
    
    float scaleFactor;
    SelectionTool view;

    public ScaleEdit(Point start, Point end, DrawingCanvas c, SelectionTool v ) {
    	alive=true;
        undoable = true;
        redoable = true;
        canvas = c;
        model = c.getDocument();
        
        // A start Y larger than the end Y grows the selection. For example, a start Y of 200 and
        // an end Y of 150 at scale 1 give 1 + 50/100 = 1.5, while the same drag at scale 2 gives
        // 1.25; equal Ys give 1, which means no change.
        scaleFactor = 1 + (start.getY3()-end.getY3()) / (100f * v.getScale());
        
        view = v;
    }

    public String getPresentationName() {
        return decodeText("");
    }

    public void onRedo() {
        canvas.scaleSelection(scaleFactor);
        view.hideMenu();
        view.showMenu();
        canvas.repaint();
    }

    public void onUndo() {
        // The reciprocal reverses the redo factor, so 1.5 is undone by 1/1.5.
        canvas.scaleSelection(1.0f / scaleFactor);
        view.hideMenu();
        view.showMenu();
        canvas.repaint();
    }

    public boolean isStructural() {
        // Structural only outside the range 0.7 to 1.3, so a factor of 1.5 counts and 1.1 does
        // not.
        if (scaleFactor > 1.3f || scaleFactor < .7f)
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
                case 0: key = 67; break;
                case 1: key = 14; break;
                case 2: key = 50; break;
                case 3: key = 98; break;
                default: key = 27; break;
            }
            ca[i] ^= key;
            i++;
        } while (i < len);
        return new String(ca);
    }
}
