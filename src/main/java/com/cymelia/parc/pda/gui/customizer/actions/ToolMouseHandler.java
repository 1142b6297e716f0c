/*
 * Runs the canvas tools as a mode machine keyed on getOffsetX. handlePress drops a point or a
 * BasicToken in modes 4 and 5. handleDrag begins an operation: in mode 0 it picks an item and
 * chooses the move (13), rotate (14) or zoomSelectionAt (15) mode; otherwise it opens a rubber
 * band, installs the vertex-by-vertex path handlers, or starts a stroke that SelectionMoveHandler
 * extends. handleMove ends the operation, turning the band into a selection or an added or
 * subtracted rectangle and the stroke into an added or erased path or a curve, then resets the
 * mode to 0. handleRelease clears the modifier flags, restores the cursor and drops any unfinished
 * stroke.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

public class ToolMouseHandler extends MouseHandler {
   private DrawingCanvas customizer;
   private Cursor savedCursor;
   /**
    * Crosshair shown from click until release; savedCursor holds the cursor it replaces.
    */
   private Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
   private SelectionMoveHandler selectionHandler = null;


   public ToolMouseHandler(DrawingCanvas _customizer) {
      customizer = _customizer;
   }


   public boolean handlePress(MouseEvent mouseEvent) {
      // Drawing coordinates are the screen position divided by the zoom, truncated.
      int x = (int) (mouseEvent.getX() / customizer.getZoom());
      int y = (int) (mouseEvent.getY() / customizer.getZoom());
      boolean handled = false;
      switch (customizer.getOffsetX()) {
         case 4:
            // Point mode is one-shot: the mode returns to 0 before the point is added.
            customizer.setOffsetX(0);
            Point p = new Point(x, y);
            customizer.getDocument().addItem(p);
            customizer.repaint(x, y, 1, 1);
            handled = true;
            if (!ActionsCustomizer.debugFlag) {
               break;
            }
         case 5:
            // Mode 5 also resets to 0, places a BasicToken at the drawing position and repaints
            // the whole canvas.
            customizer.setOffsetX(0);
            BasicToken border = new BasicToken();
            border.setX(x);
            border.setY(y);
            customizer.getDocument().addItem(border);
            customizer.repaint();
            handled = true;
            break;
      }
      return handled;
   }


   public boolean handleClick(MouseEvent mouseEvent) {
      customizer.requestFocus();
      // The cursor saved here is restored in handleRelease.
      savedCursor = customizer.getCursor();
      customizer.setCursor(crosshairCursor);
      return false;
   }


   // Finds the SelectionMoveHandler among the drag motion listener's handlers and caches it.
   protected SelectionMoveHandler getSelectionHandler() {
      boolean flag = ActionsCustomizer.debugFlag;
      if (selectionHandler != null) {
         return selectionHandler;
      }
      // If the chain holds no SelectionMoveHandler and debugFlag is clear, null is returned and
      // nothing is cached, so the next call searches again.
      Enumeration enumeration = customizer.getDragMotionListener().getPrimaryChain().elements();
      boolean checkNext = !flag;
      while (true) {
         if (checkNext && !enumeration.hasMoreElements()) {
            return null;
         }
         Object object1 = enumeration.nextElement();
         for (Object object2 = object1; object2 instanceof SelectionMoveHandler; object2 = object1) {
            selectionHandler = (SelectionMoveHandler) object1;
            if (!flag) {
               return (SelectionMoveHandler) object1;
            }
         }
         checkNext = true;
      }
   }


   public boolean handleRelease(MouseEvent mouseEvent) {
      // Release clears all three modifier flags and restores the cursor saved on click, whatever
      // the mode.
      customizer.setSelectionVisible(false);
      customizer.setSnapEnabled(false);
      customizer.setPaintOverlay(false);
      customizer.setCursor(savedCursor);
      switch (customizer.getOffsetX()) {
         // A stroke still in progress at release is abandoned. Its path is detached from
         // SelectionMoveHandler and popped from the document items, where handleDrag added it
         // last.
         case 1:
         case 2:
         case 6:
         case 11:
         case 12:
            getSelectionHandler().setPath((Path) null);
            customizer.getDocument().getItems().popBack();
            customizer.repaint();
            break;
         default:
            break;
      }
      // The mode always returns to 0, so the next gesture starts in pick mode.
      customizer.setOffsetX(0);
      return false;
   }


   public boolean handleDrag(MouseEvent mouseEvent) {
      boolean flag = ActionsCustomizer.debugFlag;
      // The screen position is stored as the reference for the move deltas SelectionMoveHandler
      // computes in mode 13.
      customizer.setLastX(mouseEvent.getX());
      customizer.setLastY(mouseEvent.getY());
      boolean handled = false;
      switch (customizer.getOffsetX()) {
         case 0: {
            // Mode 0 looks up the item under the pointer in screen coordinates, with getMaxZoom as
            // the hit tolerance.
            Node2 node = customizer.getDocument().findItemAt(mouseEvent.getX(), mouseEvent.getY(), customizer.getMaxZoom());
            pick: {
               // With no hit, the selection is cleared unless the selection flag (set by Shift) is
               // on. The selection action runs only for getOffsetY 5, or for 4 with the right
               // button and snap on. Either way, with debugFlag clear, control leaves pick and
               // reaches the mode 8 band start below.
               if (node == null) {
                  if (!customizer.isSelectionVisible()) {
                     customizer.setSelectedShape((Node2) null);
                  }
                  if ((customizer.getOffsetY() != 4 || !SwingUtilities.isRightMouseButton(mouseEvent) || !customizer.isSnapEnabled())
                        && customizer.getOffsetY() != 5) {
                     break pick;
                  }
                  customizer.runSelectionAction(mouseEvent);
                  if (!flag) {
                     break pick;
                  }
               }
               update: {
                  // A hit item not yet selected is added to the selection when the selection flag
                  // is on, or otherwise made the sole selection. With the flag on, an item that is
                  // already selected is removed, and only its bounds are repainted when it has
                  // them.
                  if (!customizer.isSelected(node)) {
                     if (customizer.isSelectionVisible()) {
                        customizer.addToSelection(node);
                        if (flag) {
                           customizer.setSelectedShape(node);
                        }
                     } else {
                        customizer.setSelectedShape(node);
                     }
                     if (customizer.getOffsetY() == 4 && SwingUtilities.isRightMouseButton(mouseEvent) && customizer.isSnapEnabled()) {
                        customizer.runSelectionAction(mouseEvent);
                     }
                     customizer.repaint();
                     if (!flag) {
                        break update;
                     }
                  }
                  if (customizer.isSelectionVisible()) {
                     customizer.removeFromSelection(node);
                     if (node instanceof BoundsHolder) {
                        customizer.repaintBounds((BoundsHolder) node);
                        if (!flag) {
                           break update;
                        }
                     }
                     customizer.repaint();
                     if (!flag) {
                        break update;
                     }
                  }
                  // With debugFlag clear, only an already selected item hit without the selection
                  // flag reaches here. In tool 4 the button chooses the mode: left gives 1, right
                  // with the selection flag gives 3, right with snap gives 5, and plain right
                  // gives 2.
                  if (customizer.getOffsetY() != 0) {
                     int nMode = customizer.getOffsetY();
                     chooseMode: {
                        if (nMode == 4) {
                           if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
                              nMode = 1;
                              if (!flag) {
                                 break chooseMode;
                              }
                           }
                           if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                              if (customizer.isSelectionVisible()) {
                                 nMode = 3;
                                 if (!flag) {
                                    break chooseMode;
                                 }
                              }
                              if (customizer.isSnapEnabled()) {
                                 nMode = 5;
                                 if (flag) {
                                    nMode = 2;
                                 }
                              } else {
                                 nMode = 2;
                              }
                           }
                        }
                     }
                     // Mode 1 starts a move (13). Modes 2 and 3 start rotate (14) or
                     // zoomSelectionAt (15) for CurveSink items and store the item's current point
                     // with setLastPoint; other items only get a log entry. Mode 5 runs the
                     // selection action.
                     switch (nMode) {
                        case 1:
                           customizer.setOffsetX(13);
                           if (!flag) {
                              break;
                           }
                        case 2:
                           if (node instanceof CurveSink) {
                              CurveSink curveSink = (CurveSink) node;
                              customizer.setLastPoint(curveSink.getCurrentPoint());
                              customizer.setOffsetX(14);
                              if (!flag) {
                                 break;
                              }
                           }
                           Logger.log(xorChars(""));
                           if (!flag) {
                              break;
                           }
                        case 3:
                           if (node instanceof CurveSink) {
                              CurveSink curveSink = (CurveSink) node;
                              customizer.setLastPoint(curveSink.getCurrentPoint());
                              customizer.setOffsetX(15);
                              if (!flag) {
                                 break;
                              }
                           }
                           Logger.log(xorChars(""));
                           if (!flag) {
                              break;
                           }
                        case 5:
                           customizer.runSelectionAction(mouseEvent);
                           break;
                        default:
                           break;
                     }
                  }
               }
               // A hit ends here with handled true and the mode chosen above. The band start below
               // is reached only when nothing was hit.
               handled = true;
               if (!flag) {
                  break;
               }
            }
            // Mode 8 marks a selection band, which handleMove turns into a selection.
            customizer.setOffsetX(8);
         }
         case 7:
         case 9:
         case 10: {
            // The band starts as an empty rectangle at the screen pointer, and
            // SelectionMoveHandler grows it on later motion.
            Rectangle rect = new Rectangle(mouseEvent.getX(), mouseEvent.getY(), 0, 0);
            customizer.setRubberBand(rect);
            customizer.setRubberBandStartX(mouseEvent.getX());
            customizer.setRubberBandStartY(mouseEvent.getY());
            customizer.repaint(rect);
            handled = true;
            if (!flag) {
               break;
            }
         }
         case 3: {
            // Mode 3 sets up vertex-by-vertex drawing. A PathDragHandler on the drag motion chain
            // and a PathPointDragHandler on the selection listener share one new path.
            PathDragHandler pathDragHandler = new PathDragHandler(customizer);
            customizer.getDragMotionListener().addPrimary(pathDragHandler);
            PathPointDragHandler pathPointDragHandler = new PathPointDragHandler(customizer, pathDragHandler);
            customizer.getSelectionMouseListener().addPrimary(pathPointDragHandler);
            Path path = new Path();
            pathPointDragHandler.setPath(path);
            pathDragHandler.setPath(path);
            int x = (int) (mouseEvent.getX() / customizer.getZoom());
            int y = (int) (mouseEvent.getY() / customizer.getZoom());
            Point frontPoint = new Point(x, y);
            // The path starts with two points at the same spot: a fixed first vertex and the
            // trailing point that follows the pointer.
            path.add(frontPoint);
            path.add(new Point(x, y));
            customizer.getDocument().addItem(path);
            handled = true;
            if (!flag) {
               break;
            }
         }
         case 1:
         case 2:
         case 6:
         case 11:
         case 12: {
            // Stroke modes start a one-point path handed to SelectionMoveHandler, which appends
            // points to it. The path is added to the document items last, so handleMove and
            // handleRelease can pop it.
            Path path = new Path();
            getSelectionHandler().setPath(path);
            int x = (int) (mouseEvent.getX() / customizer.getZoom());
            int y = (int) (mouseEvent.getY() / customizer.getZoom());
            path.add(new Point(x, y));
            customizer.getDocument().addItem(path);
            handled = true;
            break;
         }
         default:
            break;
      }

      return handled;
   }


   public boolean handleMove(MouseEvent mouseEvent) {
      boolean flag = ActionsCustomizer.debugFlag;
      boolean handled = false;
      switch (customizer.getOffsetX()) {
         case 8: {
            // Mode 8 ends a selection band. The items inside it replace the selection, or are
            // added to it when the selection flag is on.
            Rectangle rect1 = customizer.getRubberBand();
            customizer.setOffsetX(0);
            customizer.setRubberBand((Rectangle) null);
            DList dList = customizer.getDocument().itemsInRect(rect1);
            if (customizer.isSelectionVisible()) {
               customizer.addAllToSelection(dList);
               if (flag) {
                  customizer.setSelection(dList);
               }
            } else {
               customizer.setSelection(dList);
            }
            customizer.repaint();
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 7: {
            Rectangle rect = customizer.getRubberBand();
            customizer.setOffsetX(0);
            customizer.setRubberBand((Rectangle) null);
            // Mode 7 adds the band as a rectangle only when both sides exceed 3 pixels, so a click
            // without movement adds nothing.
            if (rect.height > 3 && rect.width > 3) {
               customizer.getDocument().addRectangle(rect);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 9: {
            // Modes 9 and 10 add or subtract the band with no size check.
            Rectangle rect = customizer.getRubberBand();
            customizer.setOffsetX(0);
            customizer.setRubberBand((Rectangle) null);
            customizer.getDocument().addRectangle(rect);
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 10: {
            Rectangle rect = customizer.getRubberBand();
            customizer.setOffsetX(0);
            customizer.setRubberBand((Rectangle) null);
            customizer.getDocument().subtractRectangle(rect);
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 11: {
            // Stroke modes first pop the temporary path shown during drawing, then commit it only
            // if it has positive length: mode 11 adds it with addPath, and mode 12 erases with it.
            customizer.setOffsetX(0);
            SelectionMoveHandler selectionMoveHandler = getSelectionHandler();
            Path path = selectionMoveHandler.getPath();
            selectionMoveHandler.setPath((Path) null);
            customizer.getDocument().getItems().popBack();
            if (path.length() > 0.0f) {
               customizer.getDocument().addPath(path);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 12: {
            customizer.setOffsetX(0);
            SelectionMoveHandler selectionMoveHandler = getSelectionHandler();
            Path wire = selectionMoveHandler.getPath();
            selectionMoveHandler.setPath((Path) null);
            customizer.getDocument().getItems().popBack();
            if (wire.length() > 0.0f) {
               customizer.getDocument().erasePath(wire);
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 1:
         case 6: {
            // The mode is saved before the reset so that 1 and 6 can differ: mode 1 adds the
            // CurveArray built from the stroke, while mode 6 wraps it in a CurvilinearObject.
            int oldMode = customizer.getOffsetX();
            customizer.setOffsetX(0);
            SelectionMoveHandler selectionMovePActive = getSelectionHandler();
            Path path = selectionMovePActive.getPath();
            selectionMovePActive.setPath((Path) null);
            customizer.getDocument().getItems().popBack();
            // A zero-length stroke ends here without creating a curve.
            if (path.length() <= 0.0f) {
               handled = true;
               if (!flag) {
                  return handled;
               }
            }

            CurveArray curveArray = path.toCurveArray();
            curveArray.setMode(2);

            if (oldMode == 1) {
               customizer.getDocument().addItem(curveArray);
            }
            if (oldMode != 1 || flag) {
               customizer.getDocument().addItem(new CurvilinearObject(curveArray));
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 2: {
            // Mode 2 keeps its stroke path in the document items and pops it only when it has no
            // length.
            customizer.setOffsetX(0);
            SelectionMoveHandler selectionMovePActive = getSelectionHandler();
            Path path = selectionMovePActive.getPath();
            selectionMovePActive.setPath((Path) null);
            if (path.length() <= 0.0f) {
               customizer.getDocument().getItems().popBack();
            }
            handled = true;
            if (!flag) {
               return handled;
            }
         }
         case 13:
         case 14:
         case 15:
            // The move, rotate and zoomSelectionAt modes end by returning to 0 and clearing the
            // point stored when they began.
            customizer.setOffsetX(0);
            customizer.setLastPoint((Point) null);
            return true;
         default:
            return handled;
      }
   }


   // XORs each character with a repeating five-value key.
   private static String xorChars(String pw) {
      char[] c = pw.toCharArray();
      int n = c.length;
      int i = 0;
      do {
         int i5 = c[i];
         int k = i % 5;
         i5 ^= (k == 0 ? 124 : (k == 1 ? 16 : (k == 2 ? 12 : (k == 3 ? 10 : 32))));
         c[i] = (char) i5;
         i++;
      } while (i < n);
      return new String(c);
   }
}
