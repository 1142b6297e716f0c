/*
 * Moves the trailing point of a path being drawn to follow mouse drags. The pointer is converted
 * from screen to drawing coordinates by the canvas zoom, and only the area around the changed
 * segment is repainted at once. PathPointDragHandler shares the same path and fixes vertices,
 * while this handler moves the loose end between them. handleMove does nothing.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PathDragHandler extends MouseMotionHandler {
   private DrawingCanvas customizer;
   /**
    * Path whose last point tracks the pointer. It needs at least two points, because handleDrag
    * pops the last point and reads the one before it.
    */
   private Path path;


   public void setPath(Path _path) {
      path = _path;
   }

   public PathDragHandler(DrawingCanvas _customizer) {
      super();
      customizer = _customizer;
   }


   public boolean handleMove(MouseEvent mouseEvent) {
      return false;
   }


   public boolean handleDrag(MouseEvent mouseEvent) {
      boolean flag = ActionsCustomizer.debugFlag;
      int x = mouseEvent.getX();
      int y = mouseEvent.getY();
      customizer.setLastX(x);
      customizer.setLastY(y);
      float zoom = customizer.getZoom();
      // Screen to drawing coordinates, truncated: with zoom 2.0 a pointer at (101, 40) becomes
      // (50, 20).
      int xx = (int) (x / zoom);
      int yy = (int) (y / zoom);
      // The last point is popped so that backObject returns its neighbour, then pushed back after
      // moving. Its copy point1 keeps the old position for the repaint area.
      Point old = (Point) path.popBack();
      Point point1 = new Point(old);
      old.setX(xx);
      old.setY(yy);
      Point point2 = (Point) path.backObject();
      path.pushBack(old);
      int x1 = (int) FloatMath.floor(point2.getX3());
      int y1 = (int) FloatMath.floor(point2.getY3());
      customizer.getDocument().setStatusPair(xx, yy);
      // The repaint rectangle spans the neighbour and the new point in screen pixels and is at
      // least one drawing unit in each direction. It is then grown to take in the old point, so
      // its trace is erased, plus a 2-pixel margin.
      Rectangle rect = new Rectangle((int) (Math.min(x1, xx) * zoom),
            (int) (Math.min(y1, yy) * zoom),
            (int) (Math.max(1, Math.abs(x1 - xx)) * zoom),
            (int) (Math.max(1, Math.abs(y1 - yy)) * zoom));
      rect.add(new java.awt.Point((int) (point1.getX3() * zoom), (int) (point1.getY3() * zoom)));
      rect.grow(2, 2);
      customizer.paintImmediately(rect);
      // While Node2.toggled is set, every drag flips ActionsCustomizer.debugFlag.
      if (Node2.toggled) {
         ActionsCustomizer.debugFlag = !flag;
      }
      return false;
   }
}
