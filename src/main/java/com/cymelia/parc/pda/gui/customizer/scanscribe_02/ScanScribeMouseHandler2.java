/*
 * Turns mouse movement over the canvas into live edits chosen by the controller's state number:
 * dragging a rectangle, moving or resizing the selection, extending a stroke, placing polygon
 * points or shifting a set of points. handleMove and handleDrag share a static counter that, while
 * the controller is adjusting, lets only one event in throttleRate through. handleDrag records the
 * last pointer position on the controller, switches the cursor by whether a token is under the
 * pointer, and moves a polygon point in state 7. Without branchFlag each case returns on its own;
 * with it, cases fall through.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

/**
 * Mouse motion handling for the ScanScribe drawing canvas.
 */
public final class ScanScribeMouseHandler2 extends MouseMotionHandler
{
  public ScanScribeController controller;

  public DrawingCanvas canvas;
  /**
   * Static, so both handlers and every instance share one count, which advances only while
   * adjusting; with throttleRate 3, events 0, 3 and 6 are handled and 1, 2, 4 and 5 are dropped.
   */
  public static int eventCount = 0;
  public static int throttleRate = 3;

  public ScanScribeMouseHandler2(ScanScribeController controller)
  {
    this.controller = controller;
    this.canvas = controller.getView();
    controller.mouseHandler2 = this;
  }

  public boolean handleMove(MouseEvent event)
  {
    boolean flag = ScanScribeController.branchFlag;

    // When throttled, only every throttleRate-th event is handled
    if ((this.controller.adjusting) && (eventCount++ % throttleRate != 0))
    {
      return true;
    }

    int x = event.getX();
    int y = event.getY();
    boolean handled = false;

    // Cases fall through to the next one only when the branch flag is set
    switch (this.controller.getState())
    {
    case 5:
    case 11:
      this.controller.dragRectangle(x, y);
      // Repaints only the area given by the anchorX2, anchorY2, anchorIndex and marginBottom
      // fields, padded by one unit before and two after.
      this.canvas.repaint(
       this.controller.anchorX2 - 1,
       this.controller.anchorY2 - 1,
       this.controller.anchorIndex + 2,
       this.controller.marginBottom + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 3: {
      // getCount and getHitIndex hold the last pointer x and y, so a move from (100, 50) to (104,
      // 47) shifts the selection by 4 and -3, and (104, 47) is stored for the next event.
      int dx = x - this.controller.getCount();
      int dy = y - this.controller.getHitIndex();
      this.controller.setCount(x);
      this.controller.setHitIndex(y);
      BoundsHolder before = this.controller.computeBounds();
      this.controller.moveTokens(dx, dy);
      BoundsHolder after = this.controller.computeBounds();
      this.canvas.setSnapEnabled(true);
      // Repaints the union of the bounds before and after the move; without branchFlag, a null on
      // either side repaints the whole canvas instead.
      repaintChange: {
        if (before == null || after == null) {
          this.canvas.repaint();
          if (!flag) {
            break repaintChange;
          }
        }
        BoundingBoxDelegate box = new BoundingBoxDelegate();
        GeometryUtils.expandBox(box, before, after);
        this.canvas.repaintBounds((BoundsHolder) box);
      }
      handled = true;
      if (!flag) {
        return handled;
      }
    }
    case 10:
      // The tokens shift horizontally by dragX only while the controller is dragging; otherwise
      // the case ends here even with branchFlag.
      this.controller.resizeSelection(x, y);
      if (!this.controller.dragging) {
        return handled;
      }
      this.controller.moveTokens(this.controller.dragX, 0);
      if (!flag) {
        return handled;
      }
    case 1:
      this.controller.dragRectangle(x, y);
      this.controller.extendStroke(x, y);

      // With a selection rectangle and mode5 other than 2, the rectangle is deselected when near
      // the anchor and otherwise added as selected; with branchFlag, it is also re-added after
      // being deselected.
      if ((this.controller.getSelectionRect() != null) && (this.controller.mode5 != 2))
      {
        if (this.controller.isNearAnchor())
        {
          this.controller.getEditor().deselectItem(this.controller.getSelectionRect());
          if (flag) {
            this.controller.getEditor().addItemMaybeSelect(this.controller.getSelectionRect(), true);
          }
        }
        else {
          this.controller.getEditor().addItemMaybeSelect(this.controller.getSelectionRect(), true);
        }
      }

      this.canvas.repaint(
       this.controller.anchorX2 - 1,
       this.controller.anchorY2 - 1,
       this.controller.anchorIndex + 2,
       this.controller.marginBottom + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 4:
      this.controller.extendStroke(x, y);
      this.canvas.setSnapEnabled(true);
      this.canvas.repaint(
       this.controller.anchorX2 - 1,
       this.controller.anchorY2 - 1,
       this.controller.anchorIndex + 2,
       this.controller.marginBottom + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 7:
      this.controller.setPolygonPoint(x, y);
      this.canvas.repaint(
       this.controller.anchorX2 - 1,
       this.controller.anchorY2 - 1,
       this.controller.anchorIndex + 2,
       this.controller.marginBottom + 2);
      // State 7 never sets handled, so reaching it directly returns false.
      if (!flag) {
        return handled;
      }
    case 13:
    case 15: {
      // Dividing by the zoom gives unzoomed coordinates; at zoom 2, a pointer at x 200 gives 100.
      float f1 = x / this.canvas.getZoom();
      float f2 = y / this.canvas.getZoom();

      this.controller.anchorX2 = FloatMath.min(x, this.controller.anchorX2);
      this.controller.anchorY2 = FloatMath.min(y, this.controller.anchorY2);
      this.controller.anchorIndex = FloatMath.max(x, this.controller.anchorIndex);
      this.controller.marginBottom = FloatMath.max(y, this.controller.marginBottom);

      // Each of the first pointCount points becomes its getX3 and getY3 value plus the pointer's
      // offset from cursorPoint; with f1 100 and a cursorPoint getX3 of 80, a point with getX3 10
      // gets x 30.
      float f3 = f1 - this.controller.cursorPoint.getX3();
      float f4 = f2 - this.controller.cursorPoint.getY3();

      for (int n = 0; n < this.controller.pointCount; n++)
      {
        Point point = this.controller.points[n];
        point.setX(point.getX3() + f3);
        point.setY(point.getY3() + f4);
      }
      this.canvas.repaint(
       this.controller.anchorX2 - 1,
       this.controller.anchorY2 - 1,
       this.controller.anchorIndex + 2,
       this.controller.marginBottom + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    }
    case 6:
      if (!flag) {
        return handled;
      }
    // States 0 and 2 only log the state, twice when debug and branchFlag are both set, and return
    // false when reached directly.
    case 0:
    case 2:
      if (ScanScribeController.debug) {
        Logger.myLog(unscramble("") + this.controller.getState() + unscramble(""));
        if (!flag) {
          return handled;
        }
      }
      Logger.myLog(unscramble("") + this.controller.getState() + unscramble(""));
      return handled;
    default:
      return handled;
    }
  }

  public boolean handleDrag(MouseEvent event)
  {
    if ((this.controller.adjusting) && (eventCount++ % throttleRate != 0))
    {
      return true;
    }

    int x = event.getX();
    int y = event.getY();
    // An event at the last recorded position is consumed without any work.
    if ((this.controller.getCount() == x) && (this.controller.getHitIndex() == y))
    {
      return true;
    }

    float w = x / this.canvas.getZoom();
    float u = y / this.canvas.getZoom();

    this.controller.setCount(x);
    this.controller.setHitIndex(y);

    // A crosshair shows over a token and the default cursor shows elsewhere; with branchFlag, the
    // default cursor replaces the crosshair at once.
    if (this.controller.hasTokenAt(w, u)) {
      this.canvas.setCurrentCursor(this.canvas.crosshairCursor);
      if (ScanScribeController.branchFlag) {
        this.canvas.setCurrentCursor(this.canvas.defaultCursor);
      }
    } else {
      this.canvas.setCurrentCursor(this.canvas.defaultCursor);
    }
    int pageX = (int) w;
    int pageY = (int) u;

    if (this.controller.getState() == 7)
    {
      this.controller.movePolygonPoint(x, y);
      this.canvas.repaint(
          this.controller.anchorX2 - 1,
          this.controller.anchorY2 - 1,
          this.controller.anchorIndex + 2,
          this.controller.marginBottom + 2);
    }
    // Every drag event is consumed, including throttled ones.
    return true;
  }

  /**
   * XORs each character with one of five fixed keys chosen by its index modulo 5.
   */
  private static String unscramble(String s)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
      case 0:
        key = 68;
        break;
      case 1:
        key = 11;
        break;
      case 2:
        key = 37;
        break;
      case 3:
        key = 126;
        break;
      default:
        key = 7;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
