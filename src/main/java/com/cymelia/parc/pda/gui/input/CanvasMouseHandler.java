/*
 * Turns mouse button events on the drawing canvas into the actions of the canvas's current mode,
 * the integer read by getOffsetX: 0 selects, 4 and 5 place a point or a token, 7 to 10
 * rubber-band, 3 starts a polyline, 1, 2, 6, 11 and 12 draw freehand, and 13 to 15 move, rotate or
 * zoom the selection. mousePressed starts an action and often switches the mode, the motion
 * listener installed by mouseEntered carries it on during drags, and mouseReleased finishes it and
 * sets the mode back to 0. A freehand stroke is shared with the CanvasMotionHandler delegate: the
 * press creates its Path and appends it as the document's last item, and the release or exit pops
 * that item off again. While CanvasMotionHandler.modeFlag is 0, each case stops at its own end;
 * otherwise control runs on into the cases below it.
 */
package com.cymelia.parc.pda.gui.input;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * Implementation of a MouseListener responsible for handling all
 * the mouse events which happen on the DrawingCanvas.
 * <p>
 * What is done depends on the current mode of the canvas and, when
 * selecting, on the item (<code>Node2</code>) under the mouse.
 */
public class CanvasMouseHandler implements MouseListener {
    /**
     * The canvas whose mode, selection and document every handler reads and changes.
     */
    private DrawingCanvas canvas;
    /**
     * The cursor the canvas had before the mouse entered, put back by mouseExited.
     */
    private Cursor savedCursor;
    /**
     * One crosshair cursor, built once and reused on every entry.
     */
    private Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

    /**
     * Creates a listener for the canvas which will
     * handle normal mouse events.
     *
     * @param c the canvas on which the user will perform
     * 				their drawing.
     */
    public CanvasMouseHandler(DrawingCanvas c) {
        super();
        canvas = c;
    }

    /**
     * Computes the clicked position and adds a point or a token
     * there to the canvas's document, depending on the mode.
     */
    public void mouseClicked(MouseEvent e) {
        // Kept in a static field, so token code can later read the click that placed it.
        TokenDisplay.lastMouseEvent = e;
        // Screen coordinates are divided by the zoom and truncated to get document coordinates; at
        // zoom 2, a click at (301, 99) gives (150, 49).
        int x = (int) (e.getX() / canvas.getZoom());
        int y = (int) (e.getY() / canvas.getZoom());

        switch (canvas.getOffsetX()) {
            // Placing a point or a token is one-shot: the mode drops to 0 before the item is
            // added, so the next click selects again.
            case 4:
                canvas.setOffsetX(0);
                canvas.getDocument().addItem(new Point(x, y));
                canvas.repaint(x, y, 1, 1);
                if (CanvasMotionHandler.modeFlag == 0)
                    break;
            case 5:
                canvas.setOffsetX(0);
                BasicToken t = new BasicToken();
                t.setX(x);
                t.setY(y);
                canvas.getDocument().addItem(t);
                canvas.repaint();
                break;
            default:
        }
        Logger.log(decode(""));
    }

    /**
     * Adds a listener for mouse motion events and keystrokes,
     * takes the focus and switches to the crosshair cursor.
     *
     * @param e the event which was received from the windowing system.
     */
    public void mouseEntered(MouseEvent e) {
        // The drag listener and key listener are added on each entry and removed on each exit, so
        // they only receive events while the pointer is over the canvas.
        canvas.addMouseMotionListener(canvas.getDragMotionListener());
        canvas.requestFocus();
        canvas.addKeyListener(canvas.getKeyListener());
        savedCursor = canvas.getCursor();
        canvas.setCursor(crosshairCursor);
    }

    /**
     * Removes the mouse motion and keystroke listeners.
     *
     * @param e the event which was received from the windowing system.
     */
    public void mouseExited(MouseEvent e) {
        canvas.removeMouseMotionListener(canvas.getDragMotionListener());
        canvas.removeKeyListener(canvas.getKeyListener());
        // Leaving the canvas turns off selection display, snapping and the overlay, and the mode
        // is reset to 0 at the end, so any tool in progress is abandoned.
        canvas.setSelectionVisible(false);
        canvas.setSnapEnabled(false);
        canvas.setPaintOverlay(false);
        canvas.setCursor(savedCursor);
        switch (canvas.getOffsetX()) {
            // The freehand modes still own a temporary path when the pointer leaves mid-stroke;
            // clearing the delegate's path also stops later drags from appending to it.
            case 1:
            case 2:
            case 6:
            case 11:
            case 12:
                // a stroke left unfinished takes its temporary path along; mode 2 keeps the path it drew
                if (canvas.getOffsetX() != 2 && ((CanvasMotionHandler) canvas.getDragMotionListener().getDelegate()).getPath() != null)
                    canvas.getDocument().getItems().popBack();
                ((CanvasMotionHandler) canvas.getDragMotionListener().getDelegate())
                        .setPath(null);
                break;
            default:
        }
        canvas.setOffsetX(0);
    }

    /**
     * Starts the action of the current mode at the pressed point:
     * selecting or manipulating items, rubber-banding, or drawing a path.
     */
    public void mousePressed(MouseEvent e) {
        // The press position is stored as the last position, the starting point for the move
        // deltas that mode 13 computes while dragging.
        boolean emu = CanvasMotionHandler.modeFlag != 0;
        canvas.setLastX(e.getX());
        canvas.setLastY(e.getY());
        switch (canvas.getOffsetX()) {
            case 0:
                // The item under the press is looked up in screen coordinates, with the canvas's
                // maximum zoom given to the search.
                Node2 n = canvas.getDocument().findItemAt(e
                        .getX(), e.getY(), canvas
                        .getMaxZoom());
                // Leaving this block through break startSelection sets mode 8 and starts a rubber
                // band at the press point; a plain break instead leaves the whole switch.
                startSelection: {
                    if (n == null) {
                        // Nothing was hit: with the selection visible, the current selection is
                        // kept and the rubber band adds to it; otherwise the selection is cleared
                        // first.
                        if (canvas.isSelectionVisible()) break startSelection;
                        canvas.setSelectedShape((Node2) null);
                        if (!emu) break startSelection;
                    }
                    // A newly hit item joins a visible selection or becomes the only selected
                    // item; a second press on it is needed to start moving or transforming it.
                    if (!canvas.isSelected(n)) {
                        if (canvas.isSelectionVisible()) {
                            canvas.addToSelection(n);
                            if (emu) canvas.setSelectedShape(n);
                        } else
                            canvas.setSelectedShape(n);
                        // With sub-mode 4, the right button and snapping on, the selection action
                        // runs straight away on the first press.
                        if ((canvas.getOffsetY() == 4) &&
                                SwingUtilities.isRightMouseButton(e) &&
                                canvas.isSnapEnabled()) {
                            canvas.runSelectionAction(e);
                        }
                        canvas.repaint();
                        if (!emu) break;
                    }
                    // The item was already selected, so the canvas's offsetY picks the action; 0
                    // means none.
                    if (canvas.getOffsetY() == 0) break;
                    int s = canvas.getOffsetY();
                    // Sub-mode 4 maps the button to an action: left gives 1 (move); right gives 3
                    // (zoom) when the selection is visible, otherwise 5 (selection action) when
                    // snapping is on, otherwise 2 (rotate). Other values of offsetY are used as
                    // the action directly.
                    switch (s) {
                        case 4:
                            if (SwingUtilities.isLeftMouseButton(e)) {
                                s = 1;
                                if (!emu) break;
                            }
                            if (SwingUtilities.isRightMouseButton(e)) {
                                if (canvas.isSelectionVisible()) {
                                    s = 3;
                                    if (!emu) break;
                                }
                                if (canvas.isSnapEnabled()) {
                                    s = 5;
                                    if (emu) s = 2;
                                } else
                                    s = 2;
                            }
                            break;
                        default:
                    }
                    switch (s) {
                        // Action 1 sets mode 13, in which drags move the selection by the mouse
                        // delta.
                        case 1:
                            canvas.setOffsetX(13);
                            if (!emu) break;
                        case 2:
                            // Rotating and zooming need a CurveSink; its current point is stored
                            // as the canvas's last point and the mode becomes 14 (rotate) or 15
                            // (zoom). Any other item only produces a log entry.
                            if (n instanceof CurveSink) {
                                canvas.setLastPoint(((CurveSink) n)
                                        .getCurrentPoint());
                                canvas.setOffsetX(14);
                                if (!emu) break;
                            }
                            Logger.log(decode(""));
                            if (!emu) break;
                        case 3:
                            if (n instanceof CurveSink) {
                                canvas.setLastPoint(((CurveSink) n)
                                        .getCurrentPoint());
                                canvas.setOffsetX(15);
                                if (!emu) break;
                            }
                            Logger.log(decode(""));
                            if (!emu) break;
                        case 5:
                            canvas.runSelectionAction(e);
                            break;
                        default:
                    }
                    if (!emu) break;
                }
                // nothing was hit: start a rubber-band selection
                canvas.setOffsetX(8);
            case 7:
            case 9:
            case 10:
                // A zero-sized rectangle at the press point, together with the stored start
                // coordinates, is the anchor that the drag handler grows into the rubber band.
                Rectangle r = new Rectangle(e.getX(
                        ), e.getY(), 0, 0);
                canvas.setRubberBand(r);
                canvas.setRubberBandStartX(e.getX());
                canvas.setRubberBandStartY(e.getY());
                canvas.repaint(r);
                if (!emu) break;
            case 3:
                // A polyline gets its own drag and mouse handlers, added as primaries to the
                // canvas's drag and selection listeners; both share one new Path.
                PolylineDragHandler ph = new PolylineDragHandler(
                        canvas);
                canvas.getDragMotionListener().addPrimary(ph);
                PolylineMouseHandler mh = new PolylineMouseHandler(
                        canvas, ph);
                canvas.getSelectionMouseListener()
                        .addPrimary(mh);
                Path pth = new Path();
                mh.setPath(pth);
                ph.setPath(pth);
                int x = (int) (e.getX() / canvas.getZoom());
                int y = (int) (e.getY() / canvas.getZoom());
                // The press point is added twice, so the path begins with two equal points and is
                // added to the document as soon as the press happens.
                pth.add((Object) new Point(x, y));
                pth.add((Object) new Point(x, y));
                canvas.getDocument().addItem(pth);
                if (!emu) break;
            case 1:
            case 2:
            case 6:
            case 11:
            case 12:
                // The CanvasMotionHandler delegate appends each dragged point to this path, so the
                // path must be set before the first drag event.
                CanvasMotionHandler m = (CanvasMotionHandler) canvas
                        .getDragMotionListener().getDelegate();
                Path path = new Path();
                m.setPath(path);
                x = (int) (e.getX() / canvas.getZoom());
                y = (int) (e.getY() / canvas.getZoom());
                path.add((Object) new Point(x, y));
                // The stroke becomes the document's last item, which is why release and exit can
                // remove it with popBack.
                canvas.getDocument().addItem(path);
                break;
            default:
        }
        Logger.log(decode(""));
    }

    /**
     * Depending on the mode, the rubber band or the path drawn so far
     * is finished and handed to the document.
     */
    public void mouseReleased(MouseEvent e) {
        boolean emu = CanvasMotionHandler.modeFlag != 0;
        Rectangle r;
        Path p;
        CanvasMotionHandler m;
        switch (canvas.getOffsetX()) {
            // The items inside the band are added to a visible selection, or replace the selection
            // otherwise.
            case 8:
                r = canvas.getRubberBand();
                canvas.setOffsetX(0);
                canvas.setRubberBand(null);
                DList sel = canvas.getDocument().itemsInRect(
                        r);
                if (canvas.isSelectionVisible()) {
                    canvas.addAllToSelection(sel);
                    if (emu)
                        canvas.setSelection(sel);
                } else
                    canvas.setSelection(sel);
                canvas.repaint();
                if (!emu)
                    break;
            // Modes 7, 9 and 10 hand the finished band to the document to scroll to, add or
            // subtract.
            case 7:
                r = canvas.getRubberBand();
                canvas.setOffsetX(0);
                canvas.setRubberBand(null);
                canvas.getDocument().scrollToRect(r);
                if (!emu)
                    break;
            case 9:
                r = canvas.getRubberBand();
                canvas.setOffsetX(0);
                canvas.setRubberBand(null);
                canvas.getDocument().addRectangle(r);
                if (!emu)
                    break;
            case 10:
                r = canvas.getRubberBand();
                canvas.setOffsetX(0);
                canvas.setRubberBand(null);
                canvas.getDocument().subtractRectangle(r);
                if (!emu)
                    break;
            // The temporary stroke is popped off the document before use; addPath runs only for a
            // non-empty path.
            case 11:
                canvas.setOffsetX(0);
                m = (CanvasMotionHandler) canvas.getDragMotionListener()
                        .getDelegate();
                p = m.getPath();
                m.setPath(null);
                canvas.getDocument().getItems().popBack();
                if (!(p.length() > 0))
                    break;
                canvas.getDocument().addPath(p);
                if (!emu)
                    break;
            // Same as mode 11, except the finished path goes to erasePath.
            case 12:
                canvas.setOffsetX(0);
                m = (CanvasMotionHandler) canvas.getDragMotionListener()
                        .getDelegate();
                p = m.getPath();
                m.setPath(null);
                canvas.getDocument().getItems().popBack();
                if (!(p.length() > 0))
                    break;
                canvas.getDocument().erasePath(p);
                if (!emu)
                    break;
            // The mode is saved before the reset: mode 1 adds the stroke's curve array itself,
            // mode 6 wraps it in a CurvilinearObject.
            case 1:
            case 6:
                int s = canvas.getOffsetX();
                canvas.setOffsetX(0);
                m = (CanvasMotionHandler) canvas.getDragMotionListener()
                        .getDelegate();
                p = m.getPath();
                m.setPath(null);
                canvas.getDocument().getItems().popBack();
                if (p.length() <= 0 && !emu)
                    break;
                if (s == 1) {
                    canvas.getDocument().addItem(
                            p.toCurveArray());
                    if (!emu)
                        break;
                }
                canvas.getDocument().addItem(
                        new CurvilinearObject(p.toCurveArray()));
                if (!emu)
                    break;
            // Mode 2 keeps its stroke as a document item; only an empty path is popped off.
            case 2:
                canvas.setOffsetX(0);
                m = (CanvasMotionHandler) canvas.getDragMotionListener()
                        .getDelegate();
                p = m.getPath();
                m.setPath(null);
                if (!(p.length() <= 0))
                    break;
                canvas.getDocument().getItems().popBack();
                if (!emu)
                    break;
            // Move, rotate and zoom need no final step: the drags already changed the selection,
            // so only the mode is reset.
            case 13:
            case 14:
            case 15:
                canvas.setOffsetX(0);
                break;
            default:
        }
        Logger.log(decode(""));
    }

    /**
     * XORs each character with one of five fixed keys chosen by its index modulo 5, so index 7
     * uses the key of case 2; applying it twice gives back the input, and an empty input gives an
     * empty string.
     */
    private static String decode(String s) {
        char[] value = s.toCharArray();
        char key;
        for (int i = 0, l = value.length; i < l; i += 1) {
            key = 0;
            switch (i % 5) {
            	case 0:
            		key = 'O';
            		break;
            	case 1:
            		key = '%';
            		break;
            	case 2:
            		key = ',';
            		break;
            	case 3:
            		key = 'z';
            		break;
            	case 4:
            		key = '\u0012';
            		break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value);
    }
}
