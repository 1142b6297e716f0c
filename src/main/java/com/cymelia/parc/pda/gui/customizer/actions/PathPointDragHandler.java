/*
 * Builds a path vertex by vertex while registered on the canvas's selection mouse listener. Each
 * drag fixes a new vertex at the pointer and re-appends the trailing point that PathDragHandler
 * moves. A right-button drag closes the path: it snaps to the first point when close, drops the
 * trailing point and detaches both handlers. Release also detaches both handlers, pops the last
 * point and deselects the path if at most one point remains.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.math.FloatMath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class PathPointDragHandler extends MouseHandler {

   private Path path;
   private DrawingCanvas customizer;
   /**
    * Companion handler that moves the trailing point; it is removed from its chain together with
    * this one.
    */
   private PathDragHandler pathDragHandler;


   public void setPath(Path _path) {
      path = _path;
   }

   public PathPointDragHandler(DrawingCanvas _customizer, PathDragHandler _pathDragHandler) {
      super();
      customizer = _customizer;
      pathDragHandler = _pathDragHandler;
   }


   public boolean handlePress(MouseEvent mouseEvent) {
      return true;
   }


   public boolean handleClick(MouseEvent mouseEvent) {
      return false;
   }


   public boolean handleRelease(MouseEvent mouseEvent) {
      // Both handlers leave their listener chains first, so no later drag reaches the path.
      getAdapter().removePrimary(this);
      pathDragHandler.getAdapter().removePrimary(pathDragHandler);
      // Drops the point that followed the pointer. A path left with one point or none is
      // deselected in the document.
      path.popBack();
      if (path.size() <= 1) {
         customizer.getDocument().deselectItem(path);
      }
      customizer.repaint();
      return false;
   }


   public boolean handleDrag(MouseEvent mouseEvent) {
      int x = mouseEvent.getX();
      int y = mouseEvent.getY();
      customizer.setLastX(x);
      customizer.setLastY(y);
      float zoom = customizer.getZoom();
      int xx = (int) (x / zoom);
      int yy = (int) (y / zoom);
      // The trailing point is popped, and the vertex before it (point2) gives the start of the
      // repaint area.
      Point point1 = (Point) path.popBack();
      Point point2 = (Point) path.backObject();
      int x1 = (int) FloatMath.floor(point2.getX3());
      int y1 = (int) FloatMath.floor(point2.getY3());
      customizer.getDocument().setStatusPair(xx, yy);
      // A right-button drag closes the path: the handlers detach, the mode resets to 0, and the
      // new vertex snaps to the first point when within getMaxZoom drawing units. For example,
      // with getMaxZoom 5, a pointer at (12, 10) and a first point at (10, 10) land on (10, 10).
      if (SwingUtilities.isRightMouseButton(mouseEvent)) {
         customizer.getSelectionMouseListener().removePrimary(this);
         pathDragHandler.getAdapter().removePrimary(pathDragHandler);
         customizer.setOffsetX(0);
         Point point3 = (Point) path.frontObject();
         if (GeometryUtils.distanceXY(xx, yy, point3.getX3(), point3.getY3()) < customizer.getMaxZoom()) {
            xx = (int) point3.getX3();
            yy = (int) point3.getY3();
         }
      }
      Point point4 = new Point(xx, yy);
      path.add(point4);
      // On other buttons the popped trailing point moves to the pointer and is appended after the
      // new vertex. On a right drag it is left out, so the path ends at the new vertex.
      if (!SwingUtilities.isRightMouseButton(mouseEvent)) {
         point1.setX(xx);
         point1.setY(yy);
         path.add(point1);
      }
      // The repaint area covers the segment from the previous vertex to the new one, scaled back
      // to screen pixels and grown by 2.
      Rectangle rectangle = new Rectangle((int) (Math.min(x1, xx) * zoom), (int) (Math.min(y1, yy) * zoom),
            (int) (Math.max(1, Math.abs(x1 - xx)) * zoom), (int) (Math.max(1, Math.abs(y1 - yy)) * zoom));
      rectangle.grow(2, 2);
      customizer.repaint(rectangle);
      return true;
   }

   public boolean handleMove(MouseEvent mouseEvent) {
      return true;
   }


}
