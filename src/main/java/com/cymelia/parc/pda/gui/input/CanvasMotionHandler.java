package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.math.FloatMath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Implements a <code>MouseMotionListener</code> responsible for handling
 * drags and moves of the mouse on the <code>DrawingCanvas</code>.
 * 
 * @see com.cymelia.parc.pda.gui.DrawingCanvas
 */
public class CanvasMotionHandler implements MouseMotionListener {

    private DrawingCanvas canvas;
    private Path path;
    /** When nonzero, the handlers run on into the branches of the following modes. */
    public static int modeFlag = 0;

    /**
     *  Stores the <code>path</code> being drawn.
     */
    public void setPath(Path p) {
        path = p;
    }

    /**
     *  Returns the current (last set) path.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Creates a new <code>CanvasMotionHandler</code> for a particular canvas.
     *
     * @param c a <code>DrawingCanvas</code> which is using this motion manager.
     */
    public CanvasMotionHandler(DrawingCanvas c) {
        super();
        canvas = c;
    }

    /**
     * Decides what to do on tracking the point at which the cursor
     * has been dragged.  Rubberbanding and path previews will be updated,
     * and selections will be moved, rotated, or scaled based upon the current
     * mode.
     */
    public void mouseDragged(MouseEvent e) {
        boolean emu = modeFlag != 0;
        int x, y, lx, ly, dx, dy;
        Point last;
        switch (canvas.getOffsetX()) {
            case 7:
            case 8:
            case 9:
            case 10:
                Rectangle oldBand = new Rectangle(canvas
                        .getRubberBand());
                canvas.updateRubberBand(e.getX(), e.getY());
                Rectangle newBand = oldBand.union(canvas.getRubberBand());
                newBand.grow(1, 1);
                canvas.repaint(newBand);
                if (!emu)
                    break;
            case 1:
            case 2:
            case 6:
            case 11:
            case 12:
                x = e.getX();
                y = e.getY();
                float z = canvas.getZoom();
                x = (int) (x / z);
                y = (int) (y / z);
                last = (Point) path.backObject();
                lx = (int) FloatMath.floor(last
                        .getX3());
                ly = (int) FloatMath.floor(last
                        .getY3());
                path.add((Object) new Point(x, y));
                canvas.getDocument().setStatusPair(x, y);
                Rectangle r = new Rectangle((int) (z * Math.min(lx, x)),
                        (int) (z * Math.min(ly, y)), (int) (z * Math.max(1,
                                Math.abs(lx - x))), (int) (z * Math.max(1, Math
                                .abs(ly - y))));
                r.grow(2, 2);
                canvas.repaint(r);
                if (!emu)
                    break;
            case 13:
                x = e.getX();
                y = e.getY();
                dx = x - canvas.getLastX();
                dy = y - canvas.getLastY();
                canvas.setLastX(x);
                canvas.setLastY(y);
                canvas.moveSelection(dx, dy);
                canvas.getDocument().setDirty(true);
                canvas.repaint();
                if (!emu)
                    break;
            case 14:
                dx = e.getX();
                dy = e.getY();
                canvas.rotateSelection(dx, dy);
                canvas.getDocument().setDirty(true);
                canvas.repaint();
                if (!emu)
                    break;
            case 15:
                dx = e.getX();
                dy = e.getY();
                canvas.zoomSelectionAt(dx, dy);
                canvas.getDocument().setDirty(true);
                canvas.repaint();
                return;
            default:
                return;
        }
    }

    /**
     * When the mouse is moved, then the tracked position changes. 
     * This information is passed on to the canvas's document.
     */
    public void mouseMoved(MouseEvent e) {
        int x = (int) (e.getX() / canvas.getZoom());
        int y = (int) (e.getY() / canvas.getZoom());
        canvas.getDocument().setStatusPair(x, y);
    }
}
