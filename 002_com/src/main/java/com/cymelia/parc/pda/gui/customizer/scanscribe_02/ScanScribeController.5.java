package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveCursor;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PathIterator;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapObjectCommand;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

/**
 * Tracks the selection gestures (rectangle, stroke and polygon) drawn on the page canvas and turns them into
 * selection regions.
 */
public class ScanScribeController extends ListHandler implements Adjustable {
    PageEditorPanel canvas;

    DrawingCanvas view;

    public zzzziCustomizer customizer;

    // selection mode: 0 rectangle and stroke, 1 rectangle only, 2 stroke only
    public int mode5 = 0;

    public boolean enabled = true;

    public JCheckBoxMenuItem checkItem = null;

    public JCheckBoxMenuItem bitmapToggle = null;

    public boolean dirty = false;

    public boolean drawing = false;

    public static int counter;

    public Page callback;

    public DList baseList = new DList();

    public DList indicators = new DList();

    public SceneNode currentToken = null;

    public CompositePart selectedGroup = null;

    public DList groups = new DList();

    public SimpleRectangleGraphicObject selectionRect;

    // quadrant of the drag relative to the anchor: 1 right/up, 2 left/up, 3 left/down, 4 right/down
    public int cursorIndex;

    public Path outline;

    public Path bottomPath;

    public Polygon cropPolygon;

    public float anchorX;

    public float anchorY;

    // device-space bounds of the gesture: minimum x, minimum y, maximum x, maximum y
    public int anchorX2;

    public int anchorY2;

    public int anchorIndex;

    public int marginBottom;

    public float lowX;

    public float lowY;

    public float highX;

    public float highY;

    public Point cursorPoint;

    public Point[] points;

    public int pointCount;

    public String colorName;

    public static boolean inverted;

    public DList collectTokensFromList(DList tList) {
        DList newList = new DList();
        Enumeration e = tList.elements();
        while (e.hasMoreElements()) {
            OrderedSet roles = ((SceneNode) e.nextElement()).getRoles(decodeString(""));
            if (roles != null) {
                Enumeration e2 = roles.elements();
                while (e2.hasMoreElements()) {
                    CompositePart pho = (CompositePart) ((CompositeObjectSupportRole) e2.nextElement())
                            .getComposite();
                    if (!newList.contains(pho)) {
                        newList.add(pho);
                    }
                }
            }
        }

        return newList;
    } // collect

    public DList collectTokensOf(SceneNode token) {
        DList newList = new DList();
        OrderedSet roles = token.getRoles(decodeString(""));
        if (roles != null) {
            Enumeration e2 = roles.elements();
            while (e2.hasMoreElements()) {
                CompositePart pho = (CompositePart) ((CompositeObjectSupportRole) e2.nextElement())
                        .getComposite();
                if (!newList.contains(pho)) {
                    newList.add(pho);
                }
            }
        }

        return newList;
    } // collect

    public void addToSelection(DList list) {
        PdaUtils.appendList(groups, list);
    }

    public DList getSelection2() {
        return groups;
    }

    public void clearSelection2() {
        groups = new DList();
    }

    public void disposeSelection() {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            ((BitmapObjectCommand) e.nextElement()).dispose();
        }
        this.groups = new DList();
    }

    public SimpleRectangleGraphicObject getSelectionRect() {

        return selectionRect;

    }

    public Path getStrokePath() {
        return outline;
    }

    public void startStroke(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        selectionRect = new SimpleRectangleGraphicObject(x1, y1, 0.0F, 0.0F);

        outline = new Path(x1, y1);
        anchorX2 = x;
        anchorY2 = y;
        anchorIndex = x;
        marginBottom = y;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;
        anchorX = x1;
        anchorY = y1;

        if (counter == 4) {
            long myColor = ColorTable.colorForName(colorName).getRGB() & 0xffffffL;
            canvas.replaceFlags(outline, 0L, myColor);
            canvas.addItem(outline);
            return;
        }

        if (mode5 == 0) {
            String theString = decodeString("");
            Logger.log(theString);

            canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorLightGray);

            canvas.addItemMaybeSelect(selectionRect, false);
            canvas.replaceFlags(outline, 0L, TokenDisplay.colorLightGray);
            canvas.addItem(outline);

        }
        if (mode5 == 1) {
            canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorLightGray);
            canvas.addItemMaybeSelect(selectionRect, true);
        }

        if (mode5 == 2) {
            canvas.replaceFlags(outline, 0L, TokenDisplay.colorLightGray);
            canvas.addItem(outline);
        }

    } // startStroke

    public void startRectangle(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        selectionRect = new SimpleRectangleGraphicObject(x1, y1, 0.0F, 0.0F);

        anchorX2 = x;
        anchorY2 = y;
        anchorIndex = x;
        marginBottom = y;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;
        anchorX = x1;
        anchorY = y1;

        canvas.replaceFlags(selectionRect, 0L, TokenDisplay.colorRed);

        canvas.addItem(selectionRect);

    } // startRectangle

    public void finishRectangle() {
        int x1 = (int) (selectionRect.getX() * view.getZoom());
        int y1 = (int) (selectionRect.getY() * view.getZoom());
        int w = (int) (selectionRect.getWidth() * view.getZoom());
        int h = (int) (selectionRect.getHeight() * view.getZoom());

        canvas.removeItem(selectionRect, false);
        Rectangle newView = new Rectangle(x1, y1, w, h);

        // too small to be meant as a zoom rectangle
        if (newView.height <= 3 || newView.width <= 3)
            return;
        canvas.scrollToRect(newView);
        callback.showView(canvas.getViewState());

    } // finishRectangle

    public float getScale() {
        return view.getZoom();
    }

    public void dragRectangle(int point1, int point2) {
        float xscale = view.getZoom();
        float yscale = xscale;
        float xactual = point1 / xscale;
        float yactual = point2 / yscale;

        if (xactual < anchorX) {
            if (yactual < anchorY) {
                cursorIndex = 2;
            } else {
                cursorIndex = 3;
            }
        } else {
            if (yactual < anchorY) {
                cursorIndex = 1;
            } else {
                cursorIndex = 4;
            }
        }

        float newWidth = FloatMath.max(0.0F, (xactual - anchorX));
        float newHeight = FloatMath.max(0.0F, (yactual - anchorY));
        if (newWidth == 0 || newHeight == 0) {
            newWidth = 0;
            newHeight = 0;
        }

        selectionRect.setSize(newWidth, newHeight);

        anchorX2 = point1 < anchorX2 ? point1 : anchorX2;
        anchorY2 = point2 < anchorY2 ? point2 : anchorY2;
        anchorIndex = point1 > anchorIndex ? point1 : anchorIndex;
        marginBottom = point2 > marginBottom ? point2 : marginBottom;
        lowX = xactual < lowX ? xactual : lowX;
        lowY = yactual < lowY ? yactual : lowY;
        highX = xactual > highX ? xactual : highX;
        highY = yactual > highY ? yactual : highY;

        // the size is always positive; the origin depends on the drag direction
        selectionRect.setWidth(Math.abs(xactual - anchorX));
        selectionRect.setHeight(Math.abs(yactual - anchorY));

        switch (cursorIndex) {
        case 1:
            selectionRect.setX(anchorX);
            selectionRect.setY(anchorY - selectionRect.getHeight());
            break;
        case 2:
            selectionRect.setX(xactual);
            selectionRect.setY(yactual);
            break;
        case 3:
            selectionRect.setX(anchorX - selectionRect.getWidth());
            selectionRect.setY(anchorY);
            break;
        case 4:
            selectionRect.setX(anchorX);
            selectionRect.setY(anchorY);
            break;
        default:
            break;
        }
    } // dragRectangle

    public void extendStroke(int up, int down) {
        float xscale = view.getZoom();
        float yscale = xscale;

        float upyu = up / xscale;
        float downyu = down / yscale;
        outline.append(upyu, downyu);

        anchorX2 = up < anchorX2 ? up : anchorX2;
        anchorY2 = down < anchorY2 ? down : anchorY2;
        anchorIndex = up > anchorIndex ? up : anchorIndex;
        marginBottom = down > marginBottom ? down : marginBottom;
    } // extendStroke

    public void startPolygon(int x, int y) {

        float x1 = x / view.getZoom();
        float y1 = y / view.getZoom();
        bottomPath = new Path(x1, y1);

        anchorX = x1;
        anchorY = y1;
        lowX = x1;
        lowY = y1;
        highX = x1;
        highY = y1;

        addPolygonPoint(x, y);

        canvas.replaceFlags(bottomPath, 0L, TokenDisplay.colorRed);

        canvas.addItem(bottomPath);

    }

    public void drawRectanglePolygon(SimpleRectangleGraphicObject r) {
        Path p = new Path(r.getX(), r.getY());
        p.add((Object) new Point(r.getX(), (r.getY() + r.getHeight())));
        p.add((Object) new Point((r.getX() + r.getWidth()), (r.getY() + r.getHeight())));
        p.add((Object) new Point((r.getX() + r.getWidth()), r.getY()));
        cropPolygon = new Polygon(p);

        canvas.replaceFlags(cropPolygon, 0L, TokenDisplay.colorRed);

        canvas.addItem(cropPolygon);

    }

    public void addPolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        Point p = new Point(upyu, downyu);

        bottomPath.add((Object) p);

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);

    }

    public void setPolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        bottomPath.append(upyu, downyu);

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);

    }

    public void movePolygonPoint(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();
        Point back = bottomPath.back();

        anchorX2 = FloatMath.min(up, anchorX2);
        anchorY2 = FloatMath.min(down, anchorY2);
        anchorIndex = FloatMath.max(up, anchorIndex);
        marginBottom = FloatMath.max(down, marginBottom);
        back.setX(upyu);
        back.setY(downyu);
    }

    /**
     * Finds the polygon point nearest to the given screen point and collects the run of points around it that lie
     * within 4 units of their neighbours.
     */
    public void selectNearestEdge(int up, int down) {
        float upyu = up / view.getZoom();
        float downyu = down / view.getZoom();

        int point = 0;
        int pointPolygon = -1;
        Point nearest = null;
        float nearestValue = 1E07F;
        Enumeration e = cropPolygon.pointIterator();
        while (e.hasMoreElements()) {
            Point next = (Point) e.nextElement();
            pointPolygon++;
            float value = GeometryUtils.squaredDistanceXY(upyu, downyu, next.getX(), next.getY());
            if (value < nearestValue) {
                nearestValue = value;
                point = pointPolygon;
                nearest = next;
            }
        }
        cursorPoint = nearest;

        // move the cursor onto the nearest point
        PathIterator polyIter = cropPolygon.pointIterator();
        int pointIndex = 0;
        while (((Enumeration) polyIter).hasMoreElements() && pointIndex < point) {
            ((Enumeration) polyIter).nextElement();
            pointIndex++;
        }
        ((Enumeration) polyIter).nextElement();
        Enumeration startCursor = (CurveCursor) ((CurveCursor) polyIter).clone();
        if (nearest == null) {
            Logger.log(decodeString(""));
            pointCount = 0;
            return;
        }

        // walk backwards while neighbouring points stay close together
        int firstIndex = point;
        Point closerPoint = nearest;
        ((CurveCursor) polyIter).previous();
        ((CurveCursor) polyIter).previous();
        while (((CurveCursor) polyIter).hasPrevious()) {
            Point openerPoint = (Point) ((CurveCursor) polyIter).previous();
            if (GeometryUtils.distance(openerPoint, closerPoint) > 4.0F) {
                break;
            }
            firstIndex--;
            closerPoint = openerPoint;
        }

        // walk forwards the same way
        int lastIndex = point;
        closerPoint = nearest;
        while (startCursor.hasMoreElements()) {
            Point openerPoint = (Point) startCursor.nextElement();
            if (GeometryUtils.distance(openerPoint, closerPoint) > 4.0F) {
                break;
            }
            lastIndex++;
            closerPoint = openerPoint;
        }

        pointCount = lastIndex - firstIndex + 1;
        points = new Point[pointCount];

        Enumeration all = cropPolygon.pointIterator();
        int count = 0;
        while (all.hasMoreElements() && count < firstIndex) {
            all.nextElement();
            count++;
        }
        count = 0;
        while (all.hasMoreElements() && count < pointCount) {
            Point next = (Point) all.nextElement();
            points[count] = next;
            Logger.log(new StringBuffer(decodeString("")).append(count).append(decodeString(""))
                    .append(next.describe()).toString());
            count++;
        }

    }

    public DList finishSelection(SimpleRectangleGraphicObject rect, Path path, DList list, Bitmap[] list2) {
        if (selectionRect != null)
            canvas.removeItem(selectionRect, false);
        if (outline != null)
            canvas.removeItem(outline, false);

        if (cropPolygon != null)
            canvas.removeItem(cropPolygon, true);
        if (bottomPath != null)
            canvas.removeItem(bottomPath, true);

        canvas.repaintCanvas();
        outline.back();

        if (currentMode() == 7) {
            return splitTokensInPolygon(new Polygon(path), list, list2);
        }
        // a stroke that ends near its start is used as a polygon, otherwise its bounding rectangle is used
        if (mode5 != 2 && (mode5 != 0 || !isNearAnchor())) {
            DList anchor = new DList();
            view.getZoom();
            float x1 = rect.getX();
            float y1 = rect.getY();

            float w = rect.getWidth();
            float h = rect.getHeight();
            anchor.add(new Point(x1, y1));
            anchor.add(new Point(x1 + w, y1));
            anchor.add(new Point(x1 + w, y1 + h));
            anchor.add(new Point(x1, y1 + h));
            return splitTokensInPolygon(new Polygon(anchor), list, list2);
        }
        return splitTokensInPolygon(new Polygon(path), list, list2);

    } // finishSelection

    public boolean isNearAnchor() {

        Point last = outline.back();
        switch (cursorIndex) {
        case 1:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, highX, lowY)) {
                return true;
            } else
                return false;

        case 2:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, lowX, lowY)) {
                return true;
            } else
                return false;

        case 3:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, lowX, highY)) {
                return true;
            } else
                return false;

        case 4:
            if (GeometryUtils.distanceXY(anchorX, anchorY, last.getX(), last.getY()) < 0.75f
                    * GeometryUtils.distanceXY(anchorX, anchorY, highX, highY)) {
                return true;
            } else
                return false;

        default:
            return true;
        }

    }

} // EOFclass ScanScribeController
