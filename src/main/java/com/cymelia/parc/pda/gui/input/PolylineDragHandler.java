/*
 * Rubber-bands the last point of a path while the mouse is dragged. The final point follows the
 * pointer, and the area between it and the previous point is painted at once. The position is also
 * shown in the document's status. setPath must be called before a drag, and the path needs at
 * least two points, since a point is popped and another is then read.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PolylineDragHandler extends MouseMotionHandler {
    private DrawingCanvas canvas;
    private Path path;

    public void setPath(Path path) {
        this.path = path;
    }

    public PolylineDragHandler(DrawingCanvas canvas) {
        this.canvas = canvas;
    }

    public boolean handleMove(MouseEvent e) {
        return false;
    }

    public boolean handleDrag(MouseEvent e) {
        boolean notBuild = CanvasMotionHandler.modeFlag != 0;
        int x = e.getX();
        int y = e.getY();
        canvas.setLastX(x);
        canvas.setLastY(y);
        float scale = canvas.getZoom();
        // Screen to document units: x 300 at zoom 2.0 gives 150, and the int cast truncates.
        int xp = (int) (x / scale);
        int yp = (int) (y / scale);
        // Popping, moving and pushing back lets the previous point be read as the fixed end of the
        // segment.
        Point p = (Point) path.popBack();
        // remember the last position
        Point pp = new Point(p);
        p.setX(xp);
        p.setY(yp);
        Point q = (Point) path.backObject();
        path.pushBack(p);
        int xq = (int) FloatMath.floor(q.getX3());
        int yq = (int) FloatMath.floor(q.getY3());
        canvas.getDocument().setStatusPair(xp, yp);
        // blit a rectangle around the drawn curve
        Rectangle bounds = new Rectangle(
                (int) (Math.min(xq, xp) * scale),
                (int) (Math.min(yq, yp) * scale),
                (int) (Math.max(1, Math.abs(xq - xp)) * scale),
                (int) (Math.max(1, Math.abs(yq - yp)) * scale));
        // cover the previous seed
        bounds.add(new java.awt.Point(
                (int) (pp.getX3() * scale),
                (int) (pp.getY3() * scale)));
        bounds.grow(2, 2);	// add a margin
        canvas.paintImmediately(bounds);
        // With a nonzero modeFlag, each drag event flips the shared Node2.toggled flag, which
        // PolylineMouseHandler.handleDrag reads.
        if (notBuild) {
            Node2.toggled = !Node2.toggled;
        }
        return false;
    }
}
