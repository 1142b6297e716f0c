/*
 * Builds a polyline with the mouse, paired with PolylineDragHandler. The path's last point is a
 * moving endpoint, and each drag event here fixes a new point before it. A release or a
 * right-button drag ends the drawing by removing both handlers from their primary chains. Both
 * handlers share the path, CanvasMotionHandler.modeFlag and Node2.toggled.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class PolylineMouseHandler extends MouseHandler {
    private DrawingCanvas canvas;
    private PolylineDragHandler dragHandler;
    private Path path;

    public void setPath(Path path) {
        this.path = path;
    }

    public PolylineMouseHandler(DrawingCanvas canvas, PolylineDragHandler dragHandler) {
        this.canvas = canvas;
        this.dragHandler = dragHandler;
    }

    public boolean handlePress(MouseEvent e) {
        return true;
    }

    public boolean handleClick(MouseEvent e) {
        return false;
    }

    public boolean handleRelease(MouseEvent e) {
        getAdapter().removePrimary(this);	// terminate the drawing
        dragHandler.getAdapter().removePrimary(dragHandler);
        // Drops the trailing moving point; a path left with one point or none is deselected in the
        // document.
        path.popBack();
        if (path.size() <= 1) {
            canvas.getDocument().deselectItem(path);
        }
        canvas.repaint();
        return false;
    }

    public boolean handleDrag(MouseEvent e) {
        int mode = CanvasMotionHandler.modeFlag;
        int x = e.getX();
        int y = e.getY();
        canvas.setLastX(x);
        canvas.setLastY(y);
        float scale = canvas.getZoom();
        int xp = (int) (x / scale);
        int yp = (int) (y / scale);
        // p is the moving endpoint and q the last fixed point; the repaint box spans from q to the
        // new position.
        Point p = (Point) path.popBack();
        Point q = (Point) path.backObject();
        int xq = (int) FloatMath.floor(q.getX3());
        int yq = (int) FloatMath.floor(q.getY3());
        canvas.getDocument().setStatusPair(xp, yp);
        // the right button ends the drawing
        if (SwingUtilities.isRightMouseButton(e)) {
            canvas.getSelectionMouseListener().removePrimary(this);
            dragHandler.getAdapter().removePrimary(dragHandler);
            canvas.setOffsetX(0);
            // snap to the path's first point when close enough
            Point front = (Point) path.frontObject();
            // If the pointer lies closer to the first point than getMaxZoom(), the new point takes
            // that point's coordinates, cast to int, and so closes the outline.
            if (GeometryUtils.distanceXY(xp, yp, front.getX3(), front.getY3()) < canvas.getMaxZoom()) {
                xp = (int) front.getX3();
                yp = (int) front.getY3();
            }
        }
        Point r = new Point(xp, yp);
        path.add(r);
        // A left drag puts the moving point back after the fixed one so rubber-banding goes on; a
        // right drag leaves r as the last point.
        if (!SwingUtilities.isRightMouseButton(e)) {
            p.setX(xp);
            p.setY(yp);
            path.add(p);
        }
        // blit a rectangle around the drawn curve
        Rectangle bounds = new Rectangle(
                (int) (Math.min(xq, xp) * scale),
                (int) (Math.min(yq, yp) * scale),
                (int) (Math.max(1, Math.abs(xq - xp)) * scale),
                (int) (Math.max(1, Math.abs(yq - yp)) * scale));
        bounds.grow(2, 2);	// add a margin
        canvas.repaint(bounds);
        // When the drag handler has left Node2.toggled set, modeFlag goes up by one, which changes
        // how ModifierKeyListener and PolylineDragHandler act.
        if (Node2.toggled) {
            mode++;
            CanvasMotionHandler.modeFlag = mode;
        }
        return true;
    }

    public boolean handleMove(MouseEvent e) {
        return true;
    }
}
