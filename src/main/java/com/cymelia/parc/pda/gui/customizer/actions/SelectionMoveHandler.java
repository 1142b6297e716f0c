/*
 * Reacts to pointer motion according to the canvas mode read from getOffsetX. Modes 7 to 10 resize
 * the rubber band and repaint the union of the old and new band. Modes 1, 2, 6, 11 and 12 append a
 * point to the stroke path each time the pointer reaches a new drawing cell. Modes 13, 14 and 15
 * call moveSelection, rotateSelection or zoomSelectionAt, mark the document dirty and repaint the
 * old and new bounds together. ToolMouseHandler sets the path and the mode; with debugFlag set,
 * the cases fall through into the ones below them.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class SelectionMoveHandler extends MouseMotionHandler {
   /**
    * Stroke path, set and cleared by ToolMouseHandler. It must hold at least one point before a
    * move in a stroke mode, because backObject is read.
    */
   private Path path;
   private DrawingCanvas customizer;


   public void setPath(Path _path) {
      path = _path;
   }

   public Path getPath() {
      return path;
   }

   public SelectionMoveHandler(DrawingCanvas _customizer) {
      super();
      customizer = _customizer;
   }


   public boolean handleMove(MouseEvent mouseEvent) {
      boolean flag = ActionsCustomizer.debugFlag;
      boolean handled = false;
      // Any mode not listed here returns false.
      switch (customizer.getOffsetX()) {
         case 7:
         case 8:
         case 9:
         case 10: {
            Rectangle rectangle = customizer.getRubberBand();
            if (rectangle != null) {
               // The old band is copied before updateRubberBand changes it, so the repainted union
               // covers both the shrunk and the grown parts.
               rectangle = new Rectangle(rectangle);
               customizer.updateRubberBand(mouseEvent.getX(), mouseEvent.getY());
               rectangle = rectangle.union(customizer.getRubberBand());
               rectangle.grow(1, 1);
               customizer.repaint(rectangle);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 1:
         case 2:
         case 6:
         case 11:
         case 12: {
            int x = mouseEvent.getX();
            int y = mouseEvent.getY();
            float zoom = customizer.getZoom();
            int xx = (int) (x / zoom);
            int yy = (int) (y / zoom);
            Point point1 = (Point) path.backObject();
            int x1 = (int) FloatMath.floor(point1.getX3());
            int y1 = (int) FloatMath.floor(point1.getY3());
            // A point is added only when the pointer reaches a different drawing cell. For
            // example, at zoom 4 screen x values 40 to 43 all map to 10 and add nothing.
            if (x1 != xx || y1 != yy) {
               Point point2 = new Point(xx, yy);
               path.add(point2);
               customizer.getDocument().setStatusPair(xx, yy);
               Rectangle rect = new Rectangle((int) (Math.min(x1, xx) * zoom),
                     (int) (Math.min(y1, yy) * zoom),
                     (int) (Math.max(1, Math.abs(x1 - xx)) * zoom),
                     (int) (Math.max(1, Math.abs(y1 - yy)) * zoom));
               rect.grow(2, 2);
               customizer.repaint(rect);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 13: {
            int eventX = mouseEvent.getX();
            int eventY = mouseEvent.getY();
            // The move delta is in screen pixels from the last stored pointer position. That
            // position is updated at once, so the next event measures from here.
            int dx = eventX - customizer.getLastX();
            int dy = eventY - customizer.getLastY();
            customizer.setLastX(eventX);
            customizer.setLastY(eventY);
            // Bounds are taken before and after the change. If either is null the whole canvas is
            // repainted; otherwise both are merged into one box and only that box is repainted.
            BoundsHolder localBounds = customizer.computeSelectionBounds();
            customizer.moveSelection(dx, dy);
            BoundsHolder newBounds = customizer.computeSelectionBounds();
            customizer.getDocument().setDirty(true);
            if (localBounds == null || newBounds == null) {
               customizer.repaint();
            }
            if ((localBounds != null && newBounds != null) || flag) {
               BoundingBoxDelegate allBounds = new BoundingBoxDelegate();
               GeometryUtils.expandBox(allBounds, localBounds, newBounds);
               customizer.repaintBounds((BoundsHolder) allBounds);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 14: {
            int ex = mouseEvent.getX();
            int ey = mouseEvent.getY();
            BoundsHolder localBounds = customizer.computeSelectionBounds();
            // rotateSelection is given the pointer's screen position itself, not a delta.
            customizer.rotateSelection(ex, ey);
            BoundsHolder newBounds = customizer.computeSelectionBounds();
            customizer.getDocument().setDirty(true);
            if (localBounds == null || newBounds == null) {
               customizer.repaint();
            }
            if ((localBounds != null && newBounds != null) || flag) {
               BoundingBoxDelegate allBounds = new BoundingBoxDelegate();
               GeometryUtils.expandBox(allBounds, localBounds, newBounds);
               customizer.repaintBounds((BoundsHolder) allBounds);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 15: {
            int ex = mouseEvent.getX();
            int ey = mouseEvent.getY();
            BoundsHolder localBounds = customizer.computeSelectionBounds();
            customizer.zoomSelectionAt(ex, ey);
            customizer.getDocument().setDirty(true);
            BoundsHolder newBounds = customizer.computeSelectionBounds();
            customizer.getDocument().setDirty(true);
            if (localBounds == null || newBounds == null) {
               customizer.repaint();
               if (!flag) {
                  return true;
               }
            }
            BoundingBoxDelegate allBounds = new BoundingBoxDelegate();
            GeometryUtils.expandBox(allBounds, localBounds, newBounds);
            customizer.repaintBounds((BoundsHolder) allBounds);
            handled = true;
            // Mode 15 is the last case, so it returns here whatever debugFlag holds.
            return handled;
         }
         default:
            return handled;
      }
   }


   public boolean handleDrag(MouseEvent mouseEvent) {
      return false;
   }
}
