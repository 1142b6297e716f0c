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
  public static int eventCount = 0;
  public static int throttleRate = 3;

  public ScanScribeMouseHandler2(ScanScribeController controller)
  {
    this.controller = controller;
    this.canvas = controller.getCanvas();
    controller.mouseHandler = this;
  }

  public boolean handleMove(MouseEvent event)
  {
    boolean flag = ScanScribeController.branchFlag;

    // When throttled, only every throttleRate-th event is handled
    if ((this.controller.throttled) && (eventCount++ % throttleRate != 0))
    {
      return true;
    }

    int x = event.getX();
    int y = event.getY();
    boolean handled = false;

    // Cases fall through to the next one only when the branch flag is set
    switch (this.controller.getMode())
    {
    case 5:
    case 11:
      this.controller.startDrag(x, y);
      this.canvas.repaint(
       this.controller.dirtyX - 1,
       this.controller.dirtyY - 1,
       this.controller.dirtyW + 2,
       this.controller.dirtyH + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 3: {
      int dx = x - this.controller.getLastX();
      int dy = y - this.controller.getLastY();
      this.controller.setLastX(x);
      this.controller.setLastY(y);
      BoundsHolder before = this.controller.getSelectionBounds();
      this.controller.nudgeSelection(dx, dy);
      BoundsHolder after = this.controller.getSelectionBounds();
      this.controller.snapper.setSnapping(true);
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
      this.controller.trackPointer(x, y);
      if (!this.controller.pointerMoved) {
        return handled;
      }
      this.controller.nudgeSelection(this.controller.pointerOffset, 0);
      if (!flag) {
        return handled;
      }
    case 1:
      this.controller.startDrag(x, y);
      this.controller.endDrag(x, y);

      if ((this.controller.getHitItem() != null) && (this.controller.dragState != 2))
      {
        if (this.controller.isMultiSelect())
        {
          this.controller.getDocument().removeItem(this.controller.getHitItem());
          if (flag) {
            this.controller.getDocument().addItem(this.controller.getHitItem(), true);
          }
        }
        else {
          this.controller.getDocument().addItem(this.controller.getHitItem(), true);
        }
      }

      this.canvas.repaint(
       this.controller.dirtyX - 1,
       this.controller.dirtyY - 1,
       this.controller.dirtyW + 2,
       this.controller.dirtyH + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 4:
      this.controller.endDrag(x, y);
      this.controller.snapper.setSnapping(true);
      this.canvas.repaint(
       this.controller.dirtyX - 1,
       this.controller.dirtyY - 1,
       this.controller.dirtyW + 2,
       this.controller.dirtyH + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    case 7:
      this.controller.moveSelectionTo(x, y);
      this.canvas.repaint(
       this.controller.dirtyX - 1,
       this.controller.dirtyY - 1,
       this.controller.dirtyW + 2,
       this.controller.dirtyH + 2);
      if (!flag) {
        return handled;
      }
    case 13:
    case 15: {
      float f1 = x / this.canvas.getZoom();
      float f2 = y / this.canvas.getZoom();

      this.controller.dirtyX = FloatMath.min(x, this.controller.dirtyX);
      this.controller.dirtyY = FloatMath.min(y, this.controller.dirtyY);
      this.controller.dirtyW = FloatMath.max(x, this.controller.dirtyW);
      this.controller.dirtyH = FloatMath.max(y, this.controller.dirtyH);

      float f3 = f1 - this.controller.dragOrigin.getX3();
      float f4 = f2 - this.controller.dragOrigin.getY3();

      for (int n = 0; n < this.controller.dragCount; n++)
      {
        Point point = this.controller.dragPoints[n];
        point.setX(point.getX3() + f3);
        point.setY(point.getY3() + f4);
      }
      this.canvas.repaint(
       this.controller.dirtyX - 1,
       this.controller.dirtyY - 1,
       this.controller.dirtyW + 2,
       this.controller.dirtyH + 2);
      handled = true;
      if (!flag) {
        return handled;
      }
    }
    case 6:
      if (!flag) {
        return handled;
      }
    case 0:
    case 2:
      if (this.controller.isDebugging()) {
        Logger.myLog(unscramble("") + this.controller.getMode() + unscramble(""));
        if (!flag) {
          return handled;
        }
      }
      Logger.myLog(unscramble("") + this.controller.getMode() + unscramble(""));
      return handled;
    default:
      return handled;
    }
  }

  public boolean handleDrag(MouseEvent event)
  {
    if ((this.controller.throttled) && (eventCount++ % throttleRate != 0))
    {
      return true;
    }

    int x = event.getX();
    int y = event.getY();
    if ((this.controller.getLastX() == x) && (this.controller.getLastY() == y))
    {
      return true;
    }

    float w = x / this.canvas.getZoom();
    float u = y / this.canvas.getZoom();

    this.controller.setLastX(x);
    this.controller.setLastY(y);

    if (this.controller.hitTest(w, u)) {
      this.canvas.setCurrentCursor(this.canvas.crosshairCursor);
      if (ScanScribeController.branchFlag) {
        this.canvas.setCurrentCursor(this.canvas.defaultCursor);
      }
    } else {
      this.canvas.setCurrentCursor(this.canvas.defaultCursor);
    }
    int pageX = (int) w;
    int pageY = (int) u;

    if (this.controller.getMode() == 7)
    {
      this.controller.moveAnchor(x, y);
      this.canvas.repaint(
          this.controller.dirtyX - 1,
          this.controller.dirtyY - 1,
          this.controller.dirtyW + 2,
          this.controller.dirtyH + 2);
    }
    return true;
  }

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
