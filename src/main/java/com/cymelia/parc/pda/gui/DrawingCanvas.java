package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.listeners.KeyListenerChain;
import com.cymelia.parc.pda.gui.listeners.MouseListenerChain;
import com.cymelia.parc.pda.gui.listeners.MouseMotionListenerChain;
import com.cymelia.parc.pda.gui.input.CanvasMotionHandler;
import com.cymelia.parc.pda.gui.input.CanvasMouseHandler;
import com.cymelia.parc.pda.gui.input.ModifierKeyListener;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.ProgressCache;
import com.cymelia.parc.pda.tokens.SpatialIndex;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Encapsulation of a canvas for drawing on inside of a scrollview
 */
public class DrawingCanvas extends JPanel {

    static final long serialVersionUID = 8933898513583157288L;

    public final long HANDLE_SIZE = 2;

    public Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    public Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    public Cursor northResizeCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
    public Cursor eastResizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
    public Cursor northEastResizeCursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
    public Cursor northWestResizeCursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
    public Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    protected Cursor savedCursor = defaultCursor;
    protected Cursor currentCursor = defaultCursor;

    private ProgressCache renderer;
    private PageEditorPanel document;

    private Dimension desiredSize;
    private Dimension documentSize;
    private float zoom = 1.0f;
    private float maxZoom = 10.0f;

    private int offsetX = 0;
    private int offsetY = 0;

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    private Node2 selectedShape = null;
    private DList selection = null;
    private BoundsHolder selectionBounds;

    private Rectangle rubberBand;
    private int rubberBandStartX;
    private int rubberBandStartY;

    private int lastX;
    private int lastY;
    private Point lastPoint;

    public boolean fillOutside = true;
    private boolean editing = false;
    private boolean selectionVisible;
    private boolean snapEnabled;
    private boolean paintOverlay;

    public void setSelectionVisible(boolean selectionVisible) {
        this.selectionVisible = selectionVisible;
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    public boolean isSnapEnabled() {
        return snapEnabled;
    }

    public void setPaintOverlay(boolean paintOverlay) {
        this.paintOverlay = paintOverlay;
    }

    /** Whether a split selection of more than 20 items is left unselected */
    private boolean selectionCapped;

    public void setSelectionCapped(boolean selectionCapped) {
        this.selectionCapped = selectionCapped;
    }

    public boolean isSelectionCapped() {
        return selectionCapped;
    }

    private MouseListenerChain selectionMouseListener;
    private MouseMotionListenerChain dragMotionListener;
    private KeyListenerChain keyListener;

    public MouseListenerChain getSelectionMouseListener() {
        return selectionMouseListener;
    }

    public MouseMotionListenerChain getDragMotionListener() {
        return dragMotionListener;
    }

    public KeyListenerChain getKeyListener() {
        return keyListener;
    }

    public PageEditorPanel getDocument() {
        return document;
    }

    public ProgressCache getRenderer() {
        return renderer;
    }

    /** create a canvas of a specific size on belonging to a document */
    public DrawingCanvas(PageEditorPanel forDoc, int width, int height) {

        super();

        document = forDoc;

        // create a drawing engine to run against this image
        renderer = new ProgressCache(this);

        // set the size of the canvas
        setOpaque(true);
        setBackground(Color.white);
        desiredSize = new Dimension(width, height);
        documentSize = new Dimension(width, height);
        setPreferredSize(desiredSize);
        setDoubleBuffered(true);

        PdaWindow frame = document.getFrame();
        if (frame instanceof MainFrame || frame instanceof EditorApplet) {
            selectionMouseListener = new MouseListenerChain(new CanvasMouseHandler(this));
            addMouseListener(selectionMouseListener);
            dragMotionListener = new MouseMotionListenerChain(new CanvasMotionHandler(this));
            addMouseMotionListener(dragMotionListener);
            keyListener = new KeyListenerChain(new ModifierKeyListener(this));
            addKeyListener(keyListener);
        } else {
            selectionMouseListener = new MouseListenerChain(null);
            addMouseListener(selectionMouseListener);
            dragMotionListener = new MouseMotionListenerChain(null);
            addMouseMotionListener(dragMotionListener);
            keyListener = new KeyListenerChain(null);
            addKeyListener(keyListener);
        }
    }

    /** To paint, first render the image then display the result */
    protected void paintComponent(Graphics g) {
        paintContents(g, true, false, document.items, true);
    }

    /** To paint, first render the image then display the result */
    protected void paintContents(Graphics g, boolean drawBackground, boolean tight, DList items,
                                 boolean showSelection) {

        if (drawBackground) {
            super.paintComponent(g);
        }

        if (items == null || items.isEmpty())
            return;

        boolean antialias = document.isAntialias();

        try {

            if (antialias) {
                document.setSmoothing(false);
            }

            renderer.setGraphics(g);
            renderer.acquireGraphics();

            // clear the background of the image
            Rectangle clip = g.getClipBounds();
            if (!drawBackground) {
                Color oldColor = g.getColor();
                g.setColor(Color.white);  // erase background
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
                g.setColor(oldColor);
            }

            if (!fillOutside &&
                (documentSize.getWidth() < desiredSize.getWidth() ||
                 documentSize.getHeight() < desiredSize.getHeight())) {
                Rectangle right =
                    new Rectangle((int) (documentSize.getWidth() * zoom), 0,
                                  getWidth(), getHeight());
                Rectangle bottom =
                    new Rectangle(0, (int) (documentSize.getHeight() * zoom),
                                  getWidth(), getHeight());

                Rectangle rclip = right.intersection(clip);
                Rectangle bclip = bottom.intersection(clip);

                if (rclip.getWidth() > 0 || rclip.getHeight() > 0) {
                    Color oldColor = g.getColor();
                    g.setColor(Color.lightGray);  // erase too wide background
                    g.fillRect(rclip.x, rclip.y, rclip.width, rclip.height);
                    g.setColor(oldColor);
                }

                if (bclip.getWidth() > 0 || bclip.getHeight() > 0) {
                    Color oldColor = g.getColor();
                    g.setColor(Color.lightGray);  // erase too wide background
                    g.fillRect(bclip.x, bclip.y, bclip.width, bclip.height);
                    g.setColor(oldColor);
                }
            }

            // find bounds of canvas
            if (!tight)
                clip.grow(10, 10);  // to get some round-off fudge
            float top = clip.x / zoom;
            float left = clip.y / zoom;
            float right = ((float) clip.x + clip.width) / zoom;
            float bottom = ((float) clip.y + clip.height) / zoom;

            // for each of the drawings
            paintShapes(items, top, left, right, bottom, false);

            // paint the selection, if it is visible
            if (showSelection)
                paintShapes(getSelection(), top, left, right, bottom, true);

            if (rubberBand != null) {
                g.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
            }

        } finally {
            renderer.releaseGraphics();
            renderer.setGraphics(null);
            if (antialias) {
                document.setSmoothing(true);
            }
        }
    }

    /** Paint a set of shapes into a clipping rectangle */
    protected void paintShapes(DList shapes, float top, float left, float right, float bottom,
                               boolean selected) {

        if (shapes == null || shapes.isEmpty())
            return;

        for (Enumeration e = shapes.elements(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            // null entries are skipped
            while (obj != null) {
                if (obj instanceof DList) {
                    paintShapes((DList) obj, top, left, right, bottom, selected);
                    break;
                }

                Node2 shape = (Node2) obj;

                // eliminate if not visible
                if (shape.insideRect(top, left, right, bottom) == 0) {
                    break;
                }

                // draw the shape
                long[] directions = document.getFlagArray(shape);
                if (directions != null)
                    for (int i = 0; i < directions.length; i += 2)
                        shape.evaluateIn(renderer,
                                         directions[i],
                                         (selected ? directions[i + 1] | 0x8000000000000000L
                                                   : directions[i + 1]));
                else
                    shape.evaluateIn(renderer, 0, (selected ? 0x8000000000000000L : 0));
                break;
            }
        }
    }

    /**
     * Create and return a screenshot consisting of the whole document
     * @return an image reflecting the drawing task
     */
    public Image createDocumentImage() {
        int width, height;

        if (fillOutside) {
            BoundingBoxDelegate bbd = GeometryUtils.boundingBoxOf(document.items);
            width = (int) bbd.blue();
            height = (int) bbd.alpha();
        } else {
            width = getDocumentWidth();
            height = getDocumentHeight();
        }
        return renderImage(0, 0, width, height, false, document.items);
    }

    /**
     * Create and return a screenshot consisting of a scaled part of the document
     *
     * @param x1 the x distance of the upper-left corner
     * @param y1 the y distance of the upper-left corner
     * @param width the width of the clipping rectangle
     * @param height the height of the clipping rectangle
     * @param tight if true then the the image is 'tight' with no excess space
     * @param items The objects to be included, or null to render all objects
     * @return an image reflecting the drawing task
     */
    public Image renderImage(int x1, int y1, int width, int height, boolean tight, DList items) {
        if (items == null)
            items = document.items;

        // first, set the scroll and scale to one
        float oldZoom = document.getScale();
        JViewport viewport = document.getCanvasViewport();
        final java.awt.Point oldPosition = viewport.getViewPosition();
        document.zoomAt(1.0f, false);

        // create an image to draw on
        Image im = createImage(width + 1, height + 1);
        Graphics g = im.getGraphics();

        // set up clipping for printer
        g.translate(-x1, -y1);
        g.setClip(x1, y1, width + 1, height + 1);

        // render the drawing onto the image
        paintContents(g, true, tight, items, false);

        // restore the viewport
        document.zoomAt(oldZoom, false);
        viewport.setViewPosition(oldPosition);

        return im;
    }

    public void setPreferredSize(Dimension preferredSize) {
        desiredSize = new Dimension(preferredSize);
        setScale(zoom);
        SpatialIndex.configure(preferredSize.width, preferredSize.height);
    }

    public void resizeTo(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    public void growTo(int minimumWidth, int minimumHeight) {
        if (minimumWidth > desiredSize.width || minimumHeight > desiredSize.height) {
            setPreferredSize(new Dimension(FloatMath.max(minimumWidth, desiredSize.width),
                                           FloatMath.max(minimumHeight, desiredSize.height)));
        }
    }

    public void shrinkTo(int minimumWidth, int minimumHeight) {
        int width = FloatMath.max(desiredSize.width, minimumWidth);
        int height = FloatMath.max(desiredSize.height, minimumHeight);
        setPreferredSize(new Dimension(width, height));
    }

    public void resizeCanvas(int newWidth, int newHeight) {
        newWidth = FloatMath.max(desiredSize.width, newWidth);
        newHeight = FloatMath.max(desiredSize.height, newHeight);

        desiredSize = new Dimension(newWidth, newHeight);
        setScale(zoom);
        SpatialIndex.configure(newWidth, newHeight);
    }

    public void growDocumentTo(int newWidth, int newHeight) {
        if (fillOutside) {
            if (newWidth > documentSize.width)
                setDocumentWidth(newWidth);

            if (newHeight > documentSize.height)
                setDocumentHeight(newHeight);
        }
    }

    public boolean isFillOutside() {
        return fillOutside;
    }

    public void setFillOutside(boolean fillOutside) {
        this.fillOutside = fillOutside;
    }

    public synchronized Dimension getDesiredSize() {
        return desiredSize;
    }

    public synchronized int getDocumentWidth() {
        return documentSize.width;
    }

    public synchronized void setDocumentWidth(int width) {
        Logger.log(new StringBuffer(xorChars("")).append(width).toString());
        documentSize.width = width;
    }

    public synchronized int getDocumentHeight() {
        return documentSize.height;
    }

    public synchronized void setDocumentHeight(int height) {
        Logger.log(new StringBuffer(xorChars("")).append(height).toString());
        documentSize.height = height;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public synchronized float getMaxZoom() {
        return maxZoom;
    }

    public synchronized void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public synchronized void setScale(float scale) {
        int width = (int) FloatMath.ceil(desiredSize.width * scale);
        int height = (int) FloatMath.ceil(desiredSize.height * scale);
        super.setPreferredSize(new Dimension(width, height));

        zoom = scale;
        renderer.setScale(zoom);
        if (document.columnRuler != null) {
            document.columnRuler.setLength(width);
            document.columnRuler.setScale(zoom);
        }
        if (document.rowRuler != null) {
            document.rowRuler.setLength(height);
            document.rowRuler.setScale(zoom);
        }
        revalidate();
    }

    /** Get the selection whether a single item or a set of items */
    public DList getSelection() {
        if (selectedShape != null) {
            DList result = new DList();
            result.add(selectedShape);
            return result;
        } else if (selection != null && !selection.isEmpty()) {
            return selection;
        } else {
            return null;
        }
    }

    /** show the selection in the document while editing */
    public void notifySelectionChanged() {
        if (editing) {
            document.showItems(getSelection());
        }
    }

    /** Make the given shape the only member of the selection, or deselect if null. */
    public void setSelectedShape(Node2 shape) {
        selectedShape = shape;
        selection = null;

        // clear current selection bounds
        clearSelectionBounds();

        if (shape != null) {
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));

            document.setScriptVariable(xorChars(""), shape);

            // find the selection bounds
            computeSelectionBounds();
        }
        document.setRedoEnabled(shape != null);

        notifySelectionChanged();
    }

    /** Make the given drawing the only member of the selection */
    public void setSelection(DList newSelection) {
        selectedShape = null;

        // clear current selection bounds
        clearSelectionBounds();

        selection = newSelection;

        if (newSelection != null) {
            if (newSelection.isEmpty())
                return;
            if (newSelection.size() == 1) {
                setSelectedShape((Node2) newSelection.front());
                return;
            }
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));
            document.setScriptVariable(xorChars(""), document.getScriptVariable(xorChars("")));

            document.setScriptVariable(xorChars(""), newSelection);

            // find the selection bounds
            computeSelectionBounds();
        }
        document.setRedoEnabled(newSelection != null);

        notifySelectionChanged();
    }

    /** Make the given shape a member of the current selection */
    public void addToSelection(Node2 shape) {
        if (selectedShape == null && selection == null)
            setSelectedShape(shape);

        else if (selectedShape != null) {
            DList newList = new DList();
            newList.add(selectedShape);
            newList.add(shape);
            setSelection(newList);

        } else {
            selection.add(shape);
            notifySelectionChanged();

            // update selection bounds
            computeSelectionBounds();
        }
    }

    /** Remove the given shape from the current selection */
    public void removeFromSelection(Node2 shape) {
        if (selectedShape == null && selection == null)
            return;

        if (selectedShape != null && shape == selectedShape)
            setSelectedShape(null);

        if (selection != null) {
            selection.remove(shape);
            if (selection.isEmpty())
                setSelection((DList) null);
        }
        notifySelectionChanged();

        // update selection bounds
        if (selection != null)
            computeSelectionBounds();
    }

    /** add the given drawings to the current selection */
    public void addAllToSelection(DList shapes) {
        if (shapes == null)
            return;
        if (shapes.size() == 1) {
            addToSelection((Node2) shapes.front());
            return;
        } else {
            if (selectedShape == null && selection == null)
                setSelection(shapes);

            else {
                if (selection != null)
                    shapes.splice(0, selection);
                if (selectedShape != null)
                    shapes.pushFront(selectedShape);

                setSelection(shapes);

                // update selection bounds
                computeSelectionBounds();
            }
        }
    }

    /** Answer the test of whether a shape is in the selection or not */
    public boolean isSelected(Node2 shape) {
        if (selectedShape != null)
            return (shape == selectedShape);

        if (selection != null)
            return selection.contains(shape);

        return false;
    }

    /** Move the selection by a pixel offset */
    public void moveSelection(int offsetX, int offsetY) {
        float scale_x, scale_y;

        if (selectedShape == null && selection == null)
            return;

        scale_x = offsetX / zoom;
        scale_y = offsetY / zoom;

        // process the selected shape, if any
        if (selectedShape != null) {
            if (selectedShape instanceof CurveSink) {
                ((CurveSink) selectedShape).addPoint(scale_x, scale_y);
            } else
                Logger.log(new StringBuffer(xorChars("")).append(selectedShape).toString());
            notifySelectionChanged();

            shiftSelectionBounds(scale_x, scale_y);
            return;
        }

        // process each shape in the selection
        for (Enumeration e = selection.elements(); e.hasMoreElements();) {
            Node2 shape = (Node2) e.nextElement();
            if (shape instanceof CurveSink) {
                ((CurveSink) shape).addPoint(scale_x, scale_y);
            } else
                Logger.log(new StringBuffer(xorChars("")).append(shape).toString());
        }
        notifySelectionChanged();

        shiftSelectionBounds(scale_x, scale_y);
    }

    /** Rotate the selection by a pixel offset */
    public void rotateSelection(int mouseX, int mouseY) {
        if (selectedShape == null && selection == null)
            return;

        // calculate the screen location of the drag move
        Point p1 = new Point(mouseX / zoom, mouseY / zoom);
        Point p2 = new Point(getLastX() / zoom, getLastY() / zoom);
        float rotate_angle = GeometryUtils.angleDifference(lastPoint, p2, p1);

        // process the selected shape, if any
        if (selectedShape != null) {
            if (selectedShape instanceof CurveSink) {
                ((CurveSink) selectedShape).addPointAt(rotate_angle, lastPoint);
            } else
                Logger.log(new StringBuffer(xorChars("")).append(selectedShape).toString());
        } else {
            // process each shape in the selection
            for (Enumeration e = selection.elements(); e.hasMoreElements();) {
                Node2 shape = (Node2) e.nextElement();
                if (shape instanceof CurveSink) {
                    ((CurveSink) shape).addPointAt(rotate_angle, lastPoint);
                } else
                    Logger.log(new StringBuffer(xorChars("")).append(shape).toString());
            }
        }
        setLastX(mouseX);
        setLastY(mouseY);
        notifySelectionChanged();
        clearSelectionBounds();
    }

    /** Change the size of the selection by the vertical mouse movement */
    public void zoomSelectionAt(int mouseX, int mouseY) {
        if (selectedShape == null && selection == null)
            return;

        float delta = (getLastY() - mouseY) / (zoom * 100.0f);
        float scale = 1.0f + delta;

        scaleSelection(scale);

        setLastX(mouseX);
        setLastY(mouseY);
    }

    /** Change the size of the selection by a factor around the last point */
    public void scaleSelection(float fraction) {
        if (selectedShape != null) {
            if (selectedShape instanceof CurveSink) {
                ((CurveSink) selectedShape).moveToPoint(fraction, lastPoint);
            } else
                Logger.log(new StringBuffer(xorChars("")).append(selectedShape).toString());

            notifySelectionChanged();
            scaleSelectionBounds(fraction);
            return;
        }

        // process each shape in the selection
        for (Enumeration e = selection.elements(); e.hasMoreElements();) {
            Node2 shape = (Node2) e.nextElement();
            if (shape instanceof CurveSink) {
                ((CurveSink) shape).moveToPoint(fraction, lastPoint);
            } else
                Logger.log(new StringBuffer(xorChars("")).append(shape).toString());
        }
        notifySelectionChanged();

        scaleSelectionBounds(fraction);
    }

    /** Keep the selection bounds up to date by shifting the selection bounds */
    public void shiftSelectionBounds(float dx, float dy) {
        if (selectionBounds == null) {
            computeSelectionBounds();
        } else {
            ((BoundingBoxDelegate) selectionBounds).addPoint(dx, dy);
        }
    }

    /** Keep the selection bounds up to date by scaling the selection bounds */
    public void scaleSelectionBounds(float fraction) {
        if (selectionBounds == null) {
            computeSelectionBounds();
        } else {
            ((BoundingBoxDelegate) selectionBounds).moveToPoint(fraction, lastPoint);
        }
    }

    /** invalidate selection bounds to be recalcluated later */
    public void clearSelectionBounds() {
        selectionBounds = null;
    }

    /** Set the calculated selection bounds */
    public void setSelectionBounds(BoundsHolder bounds) {
        selectionBounds = bounds;
    }

    /** Calculate the selection bounds */
    public BoundsHolder computeSelectionBounds() {

        DList shapes = getSelection();
        if (shapes == null)
            return null;

        selectionBounds = BoundingBoxDelegate.union(shapes);
        if (selectionBounds == null) {
            return null;
        }

        return new BoundingBoxDelegate(selectionBounds);
    }

    /** obtain a recently-calculed selection bound, or null if none */
    public BoundsHolder getSelectionBounds() {
        if (selectionBounds == null)
            selectionBounds = computeSelectionBounds();
        return selectionBounds;
    }

    /** Find selection bounds only if the selection is not empty */
    public BoundsHolder findSelectionBounds() {

        if (selectionBounds == null) {
            if (getSelection() == null) {
                return null;
            } else {
                computeSelectionBounds();
                return new BoundingBoxDelegate(selectionBounds);
            }
        } else
            return new BoundingBoxDelegate(selectionBounds);
    }

    /** Dispatch a selection-script using the current selection as a first parameter */
    public void runSelectionAction(MouseEvent event) {
        BinaryFunction combo = getDocument().getCombiner();
        if (combo == null) {
            return;
        }

        DList selection = null;

        if (selectedShape != null) {
            selection = new DList();
            selection.add(selectedShape);
        } else {
            if (this.selection != null)
                selection = this.selection;
        }

        try {
            if (!getDocument().isStatusFlag()) {
                combo.execute(selection, event);
            } else {
                DispatchTask task = new DispatchTask(this, selection, combo, event);
                final Thread t = new Thread(task);
                t.start();
            }
        } catch (Exception ex) {
            Logger.log(new StringBuffer(xorChars("")).append(ex).toString());
            ex.printStackTrace();
        } catch (Error er) {
            Logger.log(new StringBuffer(xorChars("")).append(er).toString());
            er.printStackTrace();
        }
        notifySelectionChanged();
    }

    /** Repaint a set of bounds after moving shapes around */
    public void repaintBounds(BoundsHolder bounds) {
        float scale = getZoom();
        int x = (int) FloatMath.floor((bounds.red() - 10.0f) * scale);
        int y = (int) FloatMath.floor((bounds.green() - 10.0f) * scale);
        int width = (int) FloatMath.ceil((bounds.blue() - bounds.red() + 20.0f) * scale);
        int height = (int) FloatMath.ceil((bounds.alpha() - bounds.green() + 20.0f) * scale);
        this.repaint(x, y, width, height);
    }

    /** answer the rubberband bounds */
    public Rectangle getRubberBand() {
        return rubberBand;
    }

    /** Set the currrent rubber band bounds */
    public void setRubberBand(Rectangle rect) {
        rubberBand = rect;
    }

    /** Set the rubberband start x */
    public void setRubberBandStartX(int x) {
        rubberBandStartX = x;
    }

    /** Set the rubberband start y */
    public void setRubberBandStartY(int y) {
        rubberBandStartY = y;
    }

    /** set the bounds of the rubber band to reflect the drag operation */
    public void updateRubberBand(int mouse_x, int mouse_y) {
        // the drag may go in any direction from the start point
        int quadrant;
        if (mouse_x < rubberBandStartX) {
            if (mouse_y < rubberBandStartY)
                quadrant = 2;
            else
                quadrant = 3;
        } else {
            if (mouse_y < rubberBandStartY)
                quadrant = 1;
            else
                quadrant = 4;
        }
        rubberBand.width = Math.abs(mouse_x - rubberBandStartX);
        rubberBand.height = Math.abs(mouse_y - rubberBandStartY);

        switch (quadrant) {
        case 2:
            rubberBand.x = mouse_x;
            rubberBand.y = mouse_y;
            break;
        case 1:
            rubberBand.x = rubberBandStartX;
            rubberBand.y = rubberBandStartY - rubberBand.height;
            break;
        case 3:
            rubberBand.x = rubberBandStartX - rubberBand.width;
            rubberBand.y = rubberBandStartY;
            break;
        case 4:
            rubberBand.x = rubberBandStartX;
            rubberBand.y = rubberBandStartY;
            break;
        }
    }

    /** Answer the last x mouse cursor position */
    public int getLastX() {
        return lastX;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    /** Answer the last y mouse cursor position */
    public int getLastY() {
        return lastY;
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    /** Get the last mouse position in geometry context */
    public Point getLastPoint() {
        return lastPoint;
    }

    /** Set the last mouse position in geometry context */
    public void setLastPoint(Point lastPos) {
        lastPoint = lastPos;
    }

    /** allow the canvas to receive focus requests */
    public boolean isRequestFocusEnabled() {
        return true;
    }

    /** Answer whether being used in edit mode or not */
    public boolean isEditing() {
        return editing;
    }

    /** Switch between edit mode and regular mode */
    public void setEditing(boolean editing) {
        this.editing = editing;
        document.getFrame().setMinimized(editing);
    }

    /** Set the image renderer */
    public void setRenderer(ProgressCache r) {
        renderer = r;
    }

    /** Answer the current cursor for the gui */
    public Cursor getCurrentCursor() {
        return currentCursor;
    }

    /** Set the current cursor for the gui */
    public void setCurrentCursor(Cursor cursor) {
        if (currentCursor != cursor) {
            setCursor(cursor);
            currentCursor = cursor;
        }
    }

    /** Restore the last saved cursor for the gui */
    public void restoreCursor() {
        setCurrentCursor(savedCursor);
    }

    /** Save the current cursor for the gui */
    public void saveCursor() {
        savedCursor = getCursor();
    }

    private static String xorChars(String s) {
        char chars[] = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {

            case 0:
                chars[i] ^= 0x46;
                break;

            case 1:
                chars[i] ^= 0x3E;
                break;

            case 2:
                chars[i] ^= 0x2;
                break;

            case 3:
                chars[i] ^= 0x4E;
                break;

            case 4:
                chars[i] ^= 0x22;
                break;

            }
        }

        return new String(chars);
    }

}
