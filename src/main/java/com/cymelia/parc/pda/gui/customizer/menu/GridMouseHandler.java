/*
 * Handles pointer motion over a DrawingCanvas. A drag resizes the canvas document to the pointer
 * position scaled by the zoom and sets the default cursor. A plain move only reads the canvas
 * offset and returns false.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;

import java.awt.event.MouseEvent;

public class GridMouseHandler extends MouseMotionHandler {
    private DrawingCanvas canvas;
    private MatchCustomizer state;

    public GridMouseHandler(DrawingCanvas canvas, MatchCustomizer state) {
        this.canvas = canvas;
        this.state = state;
    }

    public boolean handleMove(MouseEvent e) {
        canvas.getOffsetX();
        return false;
    }

    public boolean handleDrag(MouseEvent e) {
        boolean overSelection = false;
        float posx = e.getX() / canvas.getZoom();
        float posy = e.getY() / canvas.getZoom();
        if (overSelection) {
            canvas.setCurrentCursor(canvas.crosshairCursor);
        } else {
            canvas.setCurrentCursor(canvas.defaultCursor);
        }
        // Dividing by zoom turns screen pixels into document units, and the cast truncates; for
        // example, x 301 at zoom 2 gives 150.
        int cellsWide = (int) (e.getX() / canvas.getZoom());
        int cellsHigh = (int) (e.getY() / canvas.getZoom());
        canvas.getDocument().resize(cellsWide, cellsHigh);
        return true;
    }
}
