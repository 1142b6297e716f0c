package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundedShape;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.RotateScaleCommand;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

public class ScanScribeController extends com.cymelia.parc.pda.gui.ListHandler
        implements com.cymelia.parc.pda.gui.Adjustable {

    /** Supporting view */
    PageEditorPanel canvas;

    DrawingCanvas view;

    public int dragMode = 0;
    public boolean enabled = true;

    public JCheckBoxMenuItem checkItem = null;
    public boolean selectable = true;

    public boolean dirty = false;

    public boolean locked3 = false;

    public int pendingOp;
    public int count2;

    /*
     * List of all the tokens
     */
    public DList tokens = null;

    // those are not clones of the shape, merely copy of the pointers
    public DList selection2 = new DList();
    // all the items that are drawn in the selection canvas
    public DList baseList = new DList();

    public DList indicators = new DList();

    public com.cymelia.parc.pda.tokens.CompositePart anchorToken = null;

    /**
     * Pieces produced by the last split
     */
    public static DList lastSplit;

    public DList targetRectangles;

    /**
     * The rotate/scale rectangles of the current selection
     */
    public DList rectangles;

    public RotateScaleDragRectangle$RSDragRectangleElement activeHandle;

    /**
     * Where all the commands are recorded
     */
    public UndoRedoListener commandHistory;

    public static boolean flowSwitch;

    /**
     * Splitting a list of tokens using a polygon
     * the polygon can be closed or open
     * the returned list contains the tokens and pieces that are inside
     * the boundary of the polygon; the undo commands are added to list
     */
    public DList splitTokensInPolygon(Polygon polygon, DList list, Bitmap[] outbitmap) {

        Logger.log(decodeString(""));

        DList allPieces = new DList();

        BoundingBoxDelegate polyBounds = polygon.getBounds();
        DList possibleIntersections = new DList();
        DList list3 = new DList();
        DList drawingList = canvas.getItems();

        DListIterator token_it = (DListIterator) tokens.elements();

        int oldPriority = com.cymelia.parc.pda.util.PdaUtils.boostThreadPriority();
        try {
            Bitmap b = Bitmap.fromPolygon(polygon);
            outbitmap[0] = b;
            b.logSelf();

            while (token_it.hasMoreElements()) {
                com.cymelia.parc.pda.tokens.SceneNode onToken = (com.cymelia.parc.pda.tokens.SceneNode) token_it.nextElement();

                // tokens that cannot be split are kept only when the polygon contains them
                if (!(onToken instanceof com.cymelia.parc.pda.tokens.BitmapScanner)) {
                    BoundedShape tblt = (BoundedShape) onToken.getBoundingBox();
                    if (polygon.containsBox(tblt)) {
                        allPieces.add(onToken);
                    }
                    continue;
                }

                if (polygon.containsPoint(onToken.getPoint())) {
                    allPieces.add(onToken);
                    continue;
                }

                // exclude it unless the polygon crosses the bbox
                if (onToken.countOverlaps(polyBounds) == 0) {
                    continue;
                }

                // narrow phase: classify with polygon (or not)
                DList updatePieces = ((com.cymelia.parc.pda.tokens.BitmapScanner) onToken).scanForward(b);
                lastSplit = updatePieces;

                if ((updatePieces != null) && (updatePieces.size() == 1 && updatePieces.at(0) == onToken)) {
                    Logger.log(decodeString(""));
                    allPieces.add(onToken);
                    continue;
                }

                if (updatePieces != null) {
                    DList inOrder = (DList) updatePieces.clone();
                    inOrder.reverse();
                    allPieces = com.cymelia.parc.pda.util.PdaUtils.appendList(allPieces, inOrder);

                    // construct undo list/state
                    DList pieceList = (DList) updatePieces.clone();
                    pieceList.reverse();
                    list.add(new com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapObjectCommand(onToken, pieceList, b, this));

                    // position in the drawing list just after the token
                    DListIterator seedHack = drawingList.find(onToken);
                    seedHack.advance();

                    if (seedHack == null) {
                        Logger.log(new StringBuffer(decodeString("")).append(onToken.toString())
                            .toString());
                    }

                    CursorState currentState = new CursorState((DListIterator) token_it.clone(), seedHack, updatePieces);
                    list3.add(currentState);

                    Enumeration piece_it = updatePieces.elements();

                    while (piece_it.hasMoreElements()) {

                        com.cymelia.parc.pda.tokens.SceneNode nextpart = (com.cymelia.parc.pda.tokens.SceneNode) piece_it.nextElement();
                        nextpart.setSelfIncluded(true);
                        DList sprites = onToken.collectSupportObjects();
                        while (sprites != null) {
                            // here we should use a typed iterator
                            java.util.Enumeration lit = sprites.elements();
                            while (lit.hasMoreElements()) {
                                com.cymelia.parc.pda.tokens.CompositePart child = (com.cymelia.parc.pda.tokens.CompositePart) lit.nextElement();
                                child.attachPart(nextpart);
                            }
                            break;
                        }
                    }
                }
            }
        } finally {
            com.cymelia.parc.pda.util.PdaUtils.setThreadPriority(oldPriority);
        }

        //
        // now reinsert the splits in the right place
        Enumeration pieceSet_it = list3.elements();

        while (pieceSet_it.hasMoreElements()) {
            CursorState it3 = (CursorState) pieceSet_it.nextElement();
            if (!(it3.endCursor != null)) {
                Logger.log(decodeString(""));
            }

            // a copy of the pieces goes into the token list
            tokens.splice(it3.startCursor, (DList) it3.list.clone());
            // the pieces themselves go into the drawing list
            drawingList.splice(it3.endCursor, it3.list);
        }

        //
        // dump the result
        Logger.log(decodeString(""));
        TokenDisplay.displayList(allPieces);
        return allPieces;
    }

    /**
     *  Build the Handle Objects and add them to the Selection Canvas
     */
    public void buildRectangles(boolean group) {

        // should we create a bbox around the selection or just create
        // one for each of the selected tokens
        targetRectangles = new DList();
        rectangles = new DList();

        activeHandle = null;

        if (group) {
            // a group is composed of only one Rectangle
            // which encompasses all the shapes
            RotateScaleDragRectangle rectangle = new RotateScaleDragRectangle(selection2);
            rectangles.add(rectangle);
            RotateScaleDragRectangle staticRectangle = new RotateScaleDragRectangle(rectangle);
            targetRectangles.add(staticRectangle);
        } else {
            // each shape is represented by a Rectangle
            Enumeration sel_list = selection2.elements();

            while (sel_list.hasMoreElements()) {

                com.cymelia.parc.pda.geometry.BoundsHolder sel = (com.cymelia.parc.pda.geometry.BoundsHolder) sel_list.nextElement();
                RotateScaleDragRectangle rectangle = new RotateScaleDragRectangle(sel);
                rectangles.add(rectangle);
                RotateScaleDragRectangle staticRectangle = new RotateScaleDragRectangle(rectangle);
                targetRectangles.add(staticRectangle);
            }

        }

        addHandles(rectangles);
        setDragMode(9);
    }

    /**
     *  Add all the Handles of specified list of rectangles to the Selection Canvas
     */
    public void addHandles(DList rects) {
        Enumeration it = rects.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rect = (RotateScaleDragRectangle) it.nextElement();
            // add all the handles
            Enumeration handleElements_it = rect.getHandles().elements();
            while (handleElements_it.hasMoreElements()) {
                RotateScaleDragRectangle$RSDragRectangleElement el = (RotateScaleDragRectangle$RSDragRectangleElement) handleElements_it.nextElement();
                canvas.addItem(el);
                baseList.add(el);
            }
        }
        rectangles = rects;
    }

    /**
     *  Removes all the Handles of the specified list of Rectangles.
     */
    public void removeHandles(DList rects) {
        Enumeration it = rects.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rect = (RotateScaleDragRectangle) it.nextElement();
            Enumeration handleElements_it = rect.getHandles().elements();
            while (handleElements_it.hasMoreElements()) {
                RotateScaleDragRectangle$RSDragRectangleElement el = (RotateScaleDragRectangle$RSDragRectangleElement) handleElements_it.nextElement();
                canvas.deselectItem(el);
                baseList.remove(el);
            }
        }
    }

    /**
     *  Register a command to alter the specified list of shapes with
     *  the modification between the initial specifications of the Rectangles and
     *  their current specifications, then apply the transform.
     *
     * @param list The list of shapes to which the changes are commited.
     */
    public void commitTransform(DList list) {

        // this is where we register the command!!!
        Logger.log(new StringBuffer(decodeString("")).append(rectangles.at(0).toString()).append(
            decodeString("")).append(targetRectangles.at(0).toString()).toString());

        DList newFirstRectangles = RotateScaleDragRectangle.copyRectangles(rectangles, false);
        RotateScaleDragRectangle.copyRectangles(targetRectangles, false);

        RotateScaleCommand rrc = new RotateScaleCommand(rectangles, targetRectangles, anchorToken, list, this);

        commandHistory.recordEdit(rrc);

        // Warning: Handles removed
        removeHandles(rectangles);
        rectangles = newFirstRectangles;

        clearSelection2();

        transformRectangles(rectangles, 0);
        // Warning: Handles added
        targetRectangles = rectangles;
        rectangles = RotateScaleDragRectangle.copyRectangles(targetRectangles, true);
        removeHandles(targetRectangles);
        addHandles(rectangles);

        canvas.repaintCanvas();
    }

    /**
     *  Apply the transformation that were specified by hand or through the use of 
     *  the handles to the specified list of Rectangles.
     *
     * @param rectangles The list of rectangles that are going to receive the transform.
     * @param transform  The operation: 3 and 2 work against the saved state of each rectangle,
     *                   2 leaves bitmaps and 1 leaves pen strokes untouched
     */
    public void transformRectangles(DList rectangles, int transform) {

        float angle;
        float rotation;
        float rotation2;

        float lastCosinus = -100;
        float lastSinus = -100;
        float lastScaleX = 1;
        float lastScaleY = 1;

        Enumeration it = rectangles.elements();
        while (it.hasMoreElements()) {
            RotateScaleDragRectangle rectangle = (RotateScaleDragRectangle) it.nextElement();
            rectangle.logSelf();

            rotation = rectangle.halfWidth / rectangle.baseHalfWidth / rectangle.scaleX;
            rotation2 = rectangle.halfHeight / rectangle.baseHalfHeight / rectangle.scaleY;
            angle = rectangle.getAngle() - rectangle.rotationOffset;

            if (transform == 3) {
                rotation = rectangle.halfWidth / rectangle.savedHalfWidth;
                rotation2 = rectangle.halfHeight / rectangle.savedHalfHeight;
                angle = rectangle.getAngle() - rectangle.savedAngle;
            }

            if (transform == 2) {
                rotation = rectangle.savedHalfWidth / rectangle.halfWidth;
                rotation2 = rectangle.savedHalfHeight / rectangle.halfHeight;
                angle = rectangle.savedAngle - rectangle.getAngle();
                lastCosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.savedAngle);
                lastSinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.savedAngle);
                lastScaleX = rectangle.savedHalfWidth / rectangle.baseHalfWidth;
                lastScaleY = rectangle.savedHalfHeight / rectangle.baseHalfHeight;
            }

            rectangle.scaleX = rectangle.halfWidth / rectangle.baseHalfWidth;
            rectangle.scaleY = rectangle.halfHeight / rectangle.baseHalfHeight;

            float scaleX = rectangle.scaleX;
            float scaleY = rectangle.scaleY;

            AffineTransform scalingTransform = new AffineTransform(
                scaleX, 0, 0, scaleY, 0, 0);

            rectangle.rotationOffset = rectangle.getAngle();
            float scinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.rotationOffset);
            float cosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.rotationOffset);

            if (transform != 2) {
                lastSinus = com.cymelia.parc.pda.math.FloatMath.sin(rectangle.rotationOffset);
                lastCosinus = com.cymelia.parc.pda.math.FloatMath.cos(rectangle.rotationOffset);
                lastScaleX = scaleX;
                lastScaleY = scaleY;
            }

            AffineTransform rotateTransformA = new AffineTransform(cosinus, -scinus, scinus, cosinus, 0, 0);
            AffineTransform rotateTransformB = new AffineTransform(cosinus, scinus, -scinus, cosinus, 0, 0);

            AffineTransform bunchTransform = (AffineTransform) rotateTransformA.clone();
            bunchTransform.concatenate(scalingTransform);

            float scinus2 = com.cymelia.parc.pda.math.FloatMath.sin(angle);
            float cosinus2 = com.cymelia.parc.pda.math.FloatMath.cos(angle);

            AffineTransform rotateTransform2 = new AffineTransform(cosinus2, -scinus2, scinus2, cosinus2, 0, 0);

            AffineTransform wrongMatrix = new AffineTransform(rotation, 0, 0, rotation2, 0, 0);
            wrongMatrix.concatenate(rotateTransformB);
            wrongMatrix.preConcatenate(rotateTransformA);
            wrongMatrix.preConcatenate(rotateTransform2);

            // get a handle on the elements we are operating on
            Enumeration it2 = rectangle.getShapes().elements();

            int handle = 0;
            while (it2.hasMoreElements()) {
                com.cymelia.parc.pda.tokens.SceneNode el = (com.cymelia.parc.pda.tokens.SceneNode) it2.nextElement();

                if ((el instanceof BitmapObject) && (transform != 2)) {
                    // update Bitmap

                    BitmapObject bmo = (BitmapObject) el;

                    Point goalCurrent = rectangle.getPoint(handle);

                    float distX = goalCurrent.getX3() - rectangle.getOriginX();
                    float distY = goalCurrent.getY3() - rectangle.getOriginY();

                    float newX = distX * scaleX;
                    float newY = distY * scaleY;

                    float currentX = newX * cosinus + newY * scinus;
                    float currentY = -newX * scinus + newY * cosinus;

                    AffineTransform tempTransform = new AffineTransform(
                        bunchTransform.getScaleX(), bunchTransform.getShearY(),
                        bunchTransform.getShearX(), bunchTransform.getScaleY(), 0, 0);
                    // concatenate the intrinsic matrix
                    tempTransform.concatenate(rectangle.getTransform(handle));

                    bmo.getBitmap().transform(tempTransform);

                    // adjust the corner location
                    bmo.setCenter(rectangle.getCenterX() + currentX,
                        rectangle.getCenterY() + currentY);

                } else if ((el instanceof PenStroke) && (transform != 1)) {
                    PenStroke entry = (PenStroke) el;

                    Point goalCurrent2 = rectangle.getPoint(handle);
                    float distX2 = goalCurrent2.getX3() - rectangle.getCenterX();
                    float distY2 = goalCurrent2.getY3() - rectangle.getCenterY();

                    distX2 *= lastScaleX;
                    distY2 *= lastScaleY;

                    float currentX2 = distX2 * lastCosinus + distY2 * lastSinus;
                    float currentY2 = -distX2 * lastSinus + distY2 * lastCosinus;

                    entry.transform(new AffineTransform( wrongMatrix.getScaleX(), wrongMatrix.getShearY(), wrongMatrix.getShearX(), wrongMatrix.getScaleY(), 0, 0));

                    Point lastPoint = entry.getCurrentPoint();
                    entry.addPoint(rectangle.getCenterX() + currentX2 - lastPoint.getX3(),
                        rectangle.getCenterY() + currentY2 - lastPoint.getY3());

                    entry.refreshPenPath();
                }

                handle++;
            }
        }

        // because the dimension could have changed
        BoundingBoxDelegate newBounds = GeometryUtils.boundingBoxOf(tokens);
        int neededWidth = (int) newBounds.blue();
        int neededHeight = (int) newBounds.alpha();

        getView().shrinkTo(neededWidth, neededHeight);
        getView().growDocumentTo(neededWidth, neededHeight);
        canvas.repaintCanvas();

    }

}
