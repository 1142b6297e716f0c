/*
 * Drives pen-based selection and editing on a page canvas. Pen input becomes taps, which add a dot
 * or pick a token, or strokes, which add a PenStroke and also act as a lasso when the path is
 * thin. A lasso selects the tokens it encloses and clips strokes and bitmaps that cross its edge.
 * setState switches the canvas's primary mouse and drag handlers between a drawing state and a
 * selected state, and a RotateScaleDragRectangle rebuilt around the selection supplies rotate and
 * resize handles. Finished gestures become undoable edits, chosen by mode4 and posted to
 * commandHandler, while refreshGroups and the collect methods relink CompositePart groups;
 * segmentBitmaps keeps its pipeline stages in public static lists.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import Remote.RemoteDrawAfterListener;
import Remote.RemoteServer;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.AgglomerativeClusterer;
import com.cymelia.parc.pda.clustering.ClusterMerge;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Scalable;
import com.cymelia.parc.pda.geometry.SmoothedPenPath;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.drawing.zzzzdCustomizer;
import com.cymelia.parc.pda.gui.customizer.edits2.CompoundEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ConfigEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.DeleteSelectionEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.InsertElementEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ListReplaceEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ListSetEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ReorderEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ResizeEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.RotateEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.ScaleEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.TokenListEdit;
import com.cymelia.parc.pda.gui.customizer.edits2.TranslateEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle.RSDragRectangleElement;
import com.cymelia.parc.pda.gui.listeners.HandlerBase;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.gui.listeners.MouseMotionHandler;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.BitmapScanner;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class SelectionTool extends ListHandler {

   /**
    * Chooses which edit startFreehandTool posts: 0 insert, 1 config, 3 translate, 4 list set, 5
    * rotate, 6 resize, 7 scale, 8 delete, 9 replace; 2 and -1 (set by startHover) post nothing.
    */
   private int mode4;

   /**
    * 0 while drawing and 1 while something is selected; setState compares against it so handlers
    * are swapped only when the state really changes.
    */
   private int state = 0;

   protected PageEditorPanel document;

   protected DrawingCanvas canvas;

   protected EditCustomizer customizer;

   /**
    * Toolbar background used when nothing is selected; setToolBar replaces it with the bar's own
    * background.
    */
   protected Color normalColor = Color.gray;

   protected Color highlightColor = Color.green;

   /**
    * Set by hideMenu when the action button was still on the canvas, so the tap that dismisses the
    * menu does not also drop a new dot in handleTap.
    */
   protected boolean clickPending = false;

   public PenStroke currentStroke;

   protected boolean menuShown = false;

   /**
    * Floating button that showMenuAt places at the end of a lasso; setEraseMode decides whether
    * selectListener or eraseListener handles its clicks.
    */
   protected JButton actionButton = new JButton(decodeLabel(""));
   protected JButton clearButton = new JButton("");

   protected JPopupMenu popupMenu = new JPopupMenu();

   /**
    * Hits of the last lasso, stored by showMenuAt when the action button appears.
    */
   protected DList pendingTokens = new DList();

   protected BoundingBoxDelegate boundingBox;

   protected JToolBar toolBar;

   protected DList tempTokens = null;
   /**
    * Both lists are rebuilt by collectTokensInPolygon: dotTokens gets tokens selected outright
    * (fully enclosed boxes and enclosed dots), strokeTokens gets tokens that cross the polygon
    * edge and must be clipped later.
    */
   protected DList dotTokens = new DList();
   protected DList strokeTokens = new DList();

   /**
    * Lasso region chosen in selectByStroke or applyPolygon; processStrokes tests the cut pieces
    * against this field rather than a parameter.
    */
   protected Polygon selectionPolygon = null;

   public UndoRedoActionListener commandHandler;

   /**
    * Token that the InsertElementEdit or ConfigEdit of the next startFreehandTool call is built
    * for.
    */
   protected Node2 lastToken;

   private boolean eraseMode = false;

   /**
    * Copy of the selection taken by clearSelection; modes 4, 8 and 9 build their edits from it
    * after the live selection is gone.
    */
   protected DList savedSelection;

   /**
    * Primary drag and mouse handlers of the current state; setState replaces both, and several
    * methods cast inputHandler to the type that their state installs.
    */
   protected MouseMotionHandler inputHandler;
   protected MouseHandler penListener;

   /**
    * A new PenDrawTool is made on each onDragMove2 call; finishLasso removes only the most recent
    * one.
    */
   protected PenDrawTool dragHandler = null;
   protected PanTool hoverHandler = null;

   /**
    * Mouse handlers registered by addOverlay; selectTokensAll unregisters them from the canvas.
    */
   protected DList overlays = new DList();

   /**
    * Original tokens replaced by clipped pieces during the current lasso cut; restarted before
    * each cut and exposed through getErasedTokens.
    */
   private DList erasedTokens = null;

   /**
    * Time stamp from markClickTime, read by onPenDown (75 ms window) and handleTap (500 ms
    * window).
    */
   private long lastClickTime = 0L;

   /**
    * Handle frame around the selection, rebuilt by refreshDragRect after every selection change
    * and set to null when nothing is selected.
    */
   private RotateScaleDragRectangle dragRectangle = null;

   /**
    * Handle grabbed in findTokenAt; startRectDrag, updateRectDrag and finishRectDrag all read its
    * index, so a handle must have been hit first, and finishRectDrag clears it.
    */
   private RSDragRectangleElement activeElement = null;

   /**
    * Receives drag motion between startRectDrag and finishRectDrag.
    */
   private MoveTool moveListener = null;

   /**
    * Offsets passed to ResizeEdit in mode 6; set through setOffset.
    */
   private int offsetX;
   private int offsetY;

   /**
    * Intermediate results of the last segmentBitmaps run, shared by all instances and overwritten
    * by each run.
    */
   public static DList ridgeSegments;
   public static DList clusterTokens;
   public static DList riverRegions;
   public static DList riverSourceTokens;
   public static DList riverClipped;
   public static DList riverTrimmed;
   public static DList riverInput;
   public static DList riverCombined;
   public static DList riverExpanded;
   public static DList riverBase;
   public static DList riverResult;
   public static DList riverFinal;
   public static DList clusterNodes;
   public static DList clusterHull;

   /**
    * The action button starts with this listener; setEraseMode swaps it with eraseListener.
    */
   ActionListener selectListener = new CommitActionListener(this);

   ActionListener eraseListener = new RevertActionListener(this);

   /**
    * Every token found under the last tap, collected by findItemAt in handleTap so findOtherBitmap
    * can try the other candidates.
    */
   DList hitTokens;

   /**
    * Both stay null until registerRemoteServer or findRemoteServer runs; updateRemoteImage does
    * nothing before that.
    */
   RemoteServer remoteServer = null;
   RemoteDrawAfterListener drawAfterListener = null;

   /**
    * Static flag shared by all instances; each construction with Node2.toggled set flips it, and
    * when it is true several methods continue past the point where they would otherwise return.
    */
   public static boolean guard;

   /**
    * Needed before any select or clear call, since those recolor the toolbar; the bar's current
    * background becomes the unselected color.
    */
   public void setToolBar(JToolBar bar) {
      toolBar = bar;
      normalColor = toolBar.getBackground();
   }

   /**
    * Starting handlers; on the first state change setState removes this pair from the canvas and
    * installs fresh ones.
    */
   public void setInputHandlers(MouseMotionHandler input, MouseHandler penHandler) {
      inputHandler = input;
      penListener = penHandler;
   }

   /**
    * Registers itself as the panel's listener and installs a StrokeRenderer at the panel's scale,
    * so drawing follows the document zoom. Buttons and popup items get their listeners here; all
    * five popup items share one ToolModeActionListener. setToolBar, setInputHandlers and
    * setCommandHandler must still be called before pen input arrives.
    */
   public SelectionTool(PageEditorPanel document, EditCustomizer customizer) {
      this.document = document;
      this.document.setListener(this);
      this.canvas = document.getCanvas();
      canvas.setMaxZoom(20.0F);

      StrokeRenderer r =
         new StrokeRenderer(canvas);
      r.setScale(this.document.getScale());
      canvas.setRenderer(r);

      this.customizer = customizer;

      Bitmap.setLevel(6);

      actionButton.addActionListener(selectListener);
      actionButton.setOpaque(false);
      clearButton.addActionListener(new DeleteActionListener(this));
      clearButton.setOpaque(false);
      ToolModeActionListener z =
         new ToolModeActionListener(this, canvas);
      JMenuItem l = new JMenuItem(decodeLabel(""));
      l.addActionListener(z);
      popupMenu.add(l);
      l = new JMenuItem(decodeLabel(""));
      l.addActionListener(z);
      popupMenu.add(l);
      l = new JMenuItem(decodeLabel(""));
      l.addActionListener(z);
      popupMenu.add(l);
      l = new JMenuItem(decodeLabel(""));
      l.addActionListener(z);
      popupMenu.add(l);
      l = new JMenuItem(decodeLabel(""));
      l.addActionListener(z);
      popupMenu.add(l);
      // Two constructions with Node2.toggled set flip guard twice and leave it as it was.
      if (Node2.toggled) {
         guard = !guard;
      }

   }

   /**
    * Both listeners are removed before one is added, so repeated calls never stack a listener on
    * the button. Mode 0 leaves selectListener attached; any other mode, or mode 0 while guard is
    * set, ends with eraseListener attached and eraseMode true.
    */
   public void setEraseMode(int mode) {
      if (mode == 0) {
         actionButton.removeActionListener(eraseListener);
         actionButton.removeActionListener(selectListener);
         actionButton.addActionListener(selectListener);
         eraseMode = false;
         if (!guard)
            return;
      }
      actionButton.removeActionListener(selectListener);
      actionButton.removeActionListener(eraseListener);
      actionButton.addActionListener(eraseListener);
      eraseMode = true;
   }

   /**
    * Builds a ReorderEdit from copies of the current selection (null when there is none) and of
    * the item order. The frame is passed to deselectItem before the order is cloned and added back
    * afterward, keeping the handle frame out of the snapshot.
    */
   public ReorderEdit createSnapshotCommand() {
      DList oldSelection = null;
      if (canvas.getSelection() != null)
         oldSelection = (DList) canvas.getSelection().clone();
      if (dragRectangle != null) {
         document.deselectItem(dragRectangle);
      }
      DList oldOrder = (DList) document.getItems().clone();
      if (dragRectangle != null) {
         document.addItem(dragRectangle);
      }
      ReorderEdit r =
         new ReorderEdit(canvas, this, oldSelection, oldOrder);
      return r;
   }

   public DrawingCanvas getCanvas() {
      return canvas;
   }

   public float getScale() {
      return document.getScale();
   }

   public void clearClickPending() {
      clickPending = false;
   }

   public boolean isClickPending() {
      return clickPending;
   }

   /**
    * Treats a thin stroke as a lasso. The path becomes a polygon that is split into left and right
    * hulls, and the hull with the larger absolute area becomes the selection region, or the right
    * hull when guard is set. Example: areas -120 and 80 compare as 120 > 80, so the left hull
    * wins. When anything is hit, the action button appears at (x, y).
    */
   public void selectByStroke(int x, int y, PenStroke stroke) {
      currentStroke = stroke;
      Path p = currentStroke.getPath();
      selectionPolygon = new Polygon(p);
      Polygon pl = selectionPolygon.leftHull();
      Polygon pr = selectionPolygon.rightHull();
      if (Math.abs(pl.getAreaAndPerimeter()[0]) > Math.abs(pr.getAreaAndPerimeter()[0])) {
         selectionPolygon = pl;
         if (guard)
            selectionPolygon = pr;
      } else selectionPolygon = pr;
      DList hits = collectTokensInPolygon(selectionPolygon);
      if (hits.size() > 0) {
         showMenuAt(hits, x, y);
      }
      canvas.repaint();
   }

   /**
    * The button is 70 by 35 pixels with its top-left corner at (x, y) in canvas component
    * coordinates.
    */
   public void showMenuAt(DList hits, int x, int y) {
      pendingTokens = hits;
      canvas.add(actionButton);
      actionButton.setSize(70, 35);
      actionButton.setLocation(x, y);
      menuShown = true;
   }

   /**
    * Classifies each unfiltered SceneNode against the polygon and returns every hit, while also
    * rebuilding dotTokens and strokeTokens as a side effect. Thread priority is raised for the
    * scan and restored in finally, even if a token test throws.
    */
   public DList collectTokensInPolygon(Polygon selectionPolygon) {
      DList targets = document.withoutFiltered(document.getItems());
      dotTokens = new DList();
      strokeTokens = new DList();
      int priority = PdaUtils.boostThreadPriority();
      try {
         DList hits = new DList();
         DList partialHits = new DList();
         DList noHits = new DList();
         Enumeration e = targets.elements();
         while (e.hasMoreElements()) {
            Node2 t = (Node2) e.nextElement();
            // Only SceneNode items can be lasso targets; other items are skipped.
            if (!(t instanceof SceneNode)) {
               continue;
            }
            SceneNode token = (SceneNode) t;
            // A token whose whole bounding box is inside is a full hit and needs no clipping.
            if (selectionPolygon.containsBox(token.getBoundingBox())) {
               hits.add(token);
               dotTokens.add(token);
               continue;
            }

            // Tokens whose box misses the polygon's bounding box are dropped before the costlier
            // per-point tests.
            if (token.overlaps(selectionPolygon.boundingBox()) == 0) {
               continue;
            }

            // A stroke counts as hit as soon as one of its points is inside, and the loop stops at
            // that point. It goes to strokeTokens because only part of it may be enclosed.
            if (token instanceof PenStroke) {
               Enumeration points = ((PenStroke) token).getPath().iterator();
               boolean foundOne = false;
               while (points.hasMoreElements() && !foundOne) {
                  if (selectionPolygon.containsPoint((PenPoint) points.nextElement())) {
                     foundOne = true;
                  }
               }
               if (!foundOne) {
                  continue;
               }
               hits.add(token);
               strokeTokens.add(token);
               continue;
            }

            // A dot has a single point, so it is either wholly inside or not and never needs
            // clipping.
            if (token instanceof PenDot) {
               if (!selectionPolygon.containsPoint(((PenDot) token).getPenPoint())) {
                  continue;
               }
               hits.add(token);
               dotTokens.add(token);
               continue;
            }

            // A BitmapScanner that overlaps the polygon's box is added without a point test; its
            // pixels are cut later in applyToToken.
            if (token instanceof BitmapScanner) {
               hits.add(token);
               strokeTokens.add(token);
            }
         }
         Enumeration unselect = noHits.elements();
         while (unselect.hasMoreElements()) {
            document.addItem((Node2) unselect.nextElement());
         }
         return hits;
      } finally {
         PdaUtils.setThreadPriority(priority);
      }
   }

   /**
    * When some tokens cross the lasso edge, the full hits are selected at once, each crossing
    * stroke is merged against currentStroke and other tokens go through applyToToken, with
    * erasedTokens restarted first. Without crossing tokens it falls back to applyPolygon, which
    * also calls showMenu. Relies on the lists from an earlier collectTokensInPolygon.
    */
   public void cutWithPolygon(Polygon selectionPolygon) {
      if (strokeTokens.size() > 0) {
         Logger.log(decodeLabel(""));
         selectTokens(dotTokens);
         Enumeration e = strokeTokens.elements();
         erasedTokens = new DList();
         while (e.hasMoreElements()) {
            SceneNode t = (SceneNode) e.nextElement();
            if (t instanceof PenStroke) {
               mergeStrokes(t, selectionPolygon, currentStroke);
               continue;
            }
            applyToToken(t, selectionPolygon);
         }
         return;
      }
      applyPolygon(selectionPolygon);
   }

   /**
    * Clips a crossing stroke at the polygon and rebuilds it from the pieces. A piece stays on its
    * own when it is long or lies within tolerance of the new stroke's smoothed path; otherwise it
    * is joined with the previous and the following piece. With more than one result the original
    * is recorded in erasedTokens, deselected and replaced through processStrokes; with one or none
    * the stroke is selected whole. Tokens other than PenStroke are ignored.
    */
   private void mergeStrokes(SceneNode wx, Polygon p, PenStroke newStroke) {
      DList replacements = new DList();
      SmoothedPenPath newPath = new SmoothedPenPath((PenPath) newStroke.getPath());
      if (wx instanceof PenStroke) {
         PenStroke clickedStroke = (PenStroke) wx;
         DList partStrokes =
            clickedStroke.clipToPolygon(p);
         if (partStrokes.size() > 1) {
            Enumeration cutpieces = partStrokes.elements();
            Node2 previous = null;
            while (cutpieces.hasMoreElements()) {
               Node2 cutpiece = (Node2) cutpieces.nextElement();
               if (cutpiece instanceof PenStroke) {
                  PenStroke part = (PenStroke) cutpiece;

                  float partLength = part.getPath().length();
                  // A piece is short when it is under 30 units or under a tenth of the original
                  // length. Example: in a 400-unit stroke, a 35-unit piece is short because 35 <
                  // 40, so if it lies away from the new path it is joined with its neighbours.
                  if ((partLength < 30.0F || partLength < 0.1 * clickedStroke.getPath().length())
                     && !newPath.isPathWithinTolerance(part.getPath())) {
                     // short pieces away from the new stroke are joined with their neighbours
                     Node2 nextPart = null;
                     // The following piece is consumed here, so the loop never visits it on its
                     // own; the joined stroke becomes previous for the next piece.
                     if (cutpieces.hasMoreElements()) {
                        nextPart = (Node2) cutpieces.nextElement();
                     }

                     PenStroke joined = PenStroke.joinStrokes(previous, part, nextPart);

                     // The joined stroke already contains previous, so previous is taken out of
                     // replacements to keep it from appearing twice.
                     replacements.remove(previous);
                     replacements.add(joined);
                     cutpiece = joined;
                  } else {
                     replacements.add(part);
                  }
               } else if (cutpiece instanceof PenDot) {
                  PenDot dot = (PenDot) cutpiece;
                  // A dot near the new stroke stays a separate piece; any other dot is joined with
                  // its neighbours like a short stroke piece.
                  if (newPath.isPointWithinTolerance(dot.getPenPoint())) {
                     replacements.add(dot);
                  } else {
                     Node2 nextPart = null;
                     if (cutpieces.hasMoreElements()) {
                        nextPart = (Node2) cutpieces.nextElement();
                     }
                     PenStroke joined = PenStroke.joinStrokes(previous, dot, nextPart);

                     replacements.remove(previous);
                     replacements.add(joined);
                     cutpiece = joined;
                  }
               }
               previous = cutpiece;
            }
         }
         if (replacements.size() > 1) {
            erasedTokens.add(wx);
            document.deselectItem(wx);
            processStrokes(replacements);
            return;
         }
         selectToken(wx);
      }
   }

   // Adds the cut pieces back and selects those that lie mostly inside the selection polygon
   private void processStrokes(DList dotTokens) {
      // The parameter shadows the dotTokens field; only the passed list is read. A stroke piece is
      // selected when more than half of its path lies inside selectionPolygon, e.g. a fraction of
      // 0.6 selects it and 0.5 does not.
      Enumeration other = dotTokens.elements();
      while (other.hasMoreElements()) {
         Node2 s = (Node2) other.nextElement();
         document.addItem(s);
         if (s instanceof PenStroke) {
            float f = ((PenStroke) s).getPath().fractionInside(selectionPolygon);
            if (f > 0.5) {
               selectToken(s);
            }
            continue;
         }

         if (s instanceof PenDot) {
            if (selectionPolygon.containsPoint(((PenDot) s).getPenPoint())) {
               selectToken(s);
            }
         }
      }
   }

   /**
    * Stores the polygon as selectionPolygon, selects the full hits, restarts erasedTokens, clips
    * each crossing token and ends with showMenu; the two token lists must come from an earlier
    * collectTokensInPolygon.
    */
   public void applyPolygon(Polygon polygon) {
      selectionPolygon = polygon;

      selectTokens(dotTokens);
      Enumeration e = strokeTokens.elements();
      erasedTokens = new DList();
      while (e.hasMoreElements()) {
         applyToToken((SceneNode) e.nextElement(), polygon);
      }
      showMenu();
   }

   /**
    * Adds each clipped piece to the document, then selects a stroke piece only when the last point
    * of its path lies in the polygon and a dot only when its point does.
    */
   private void applyToTokens(DList list, Polygon polygon) {
      Enumeration e = list.elements();
      while (e.hasMoreElements()) {
         Node2 s = (Node2) e.nextElement();
         document.addItem(s);

         if (s instanceof PenStroke) {
            if (polygon.containsPoint(((PenStroke) s).getPath().back())) {
               selectToken(s);
            }
            continue;
         }

         if (s instanceof PenDot) {
            if (polygon.containsPoint(((PenDot) s).getPenPoint())) {
               selectToken(s);
            }
         }
      }
   }

   /**
    * The stamp drives two windows: onPenDown treats a pen-down within 75 ms as the start of
    * freehand drawing, and handleTap turns a tap within 500 ms with nothing selected into a new
    * dot.
    */
   public void markClickTime() {
      lastClickTime = System.currentTimeMillis();
   }

   /**
    * Handles one crossing token. A stroke clipped into several pieces is replaced by them;
    * otherwise the stroke itself is selected. A dot is selected only when its point is inside. A
    * token that is both BitmapScanner and BitmapObject is swapped for a clone whose pixels under
    * the polygon are scanned out and selected. Without guard, the branch for the token's type
    * returns before the later checks. Thread priority is restored in finally.
    */
   private void applyToToken(SceneNode wx, Polygon polygon) {
      int priority = PdaUtils.boostThreadPriority();

      try {
         if (wx instanceof PenStroke) {
            DList pieces =
               ((PenStroke) wx).clipToPolygon(polygon);

            if (pieces.size() > 1) {
               erasedTokens.add(wx);
               document.deselectItem(wx);

               applyToTokens(pieces, polygon);
               if (!guard) {
                  return;
               }
            }

            selectToken(wx);
            if (!guard) {
               return;
            }
         }

         if (wx instanceof PenDot) {
            if (!polygon.containsPoint(((PenDot) wx).getPenPoint())) {
               return;
            }

            selectToken(wx);
            if (!guard) {
               return;
            }
         }

         if (wx instanceof BitmapScanner && wx instanceof BitmapObject) {
            // The original is swapped for the clone before scanning, but it is recorded in
            // erasedTokens only when scanForward returns a list.
            BitmapObject s = (BitmapObject) ((BitmapObject) wx).clone();
            s.getBitmap().modified = true;
            document.deselectItem(wx);
            document.addItem(s);
            DList toHighlight =
               s.scanForward(new Bitmap(polygon, true, document));

            if (toHighlight != null) {
               document.selectItems(toHighlight, false);
               erasedTokens.add(wx);

               Enumeration matches = toHighlight.elements();
               while (matches.hasMoreElements()) {
                  Object match = matches.nextElement();
                  // Null entries in the scan result are skipped.
                  if (match != null) {
                     selectToken((Node2) match);
                  }
               }
            }
         }
      } finally {
         PdaUtils.setThreadPriority(priority);
      }
   }

   public void hideDragRect() {
      if (dragRectangle != null) {
         document.deselectItem(dragRectangle);
      }
   }

   /**
    * Drops the old frame and builds a new one around the current selection, so the handles always
    * match it. With no selection the frame becomes null, unless guard is set.
    */
   public void refreshDragRect() {
      if (dragRectangle != null) {
         document.deselectItem(dragRectangle);
      }
      if (canvas.getSelection() == null) {
         dragRectangle = null;
         if (!guard)
            return;
      }
      dragRectangle = new RotateScaleDragRectangle(canvas.getSelection());
      document.addItem(dragRectangle);
   }

   /**
    * Records the frame's centre and half-sizes as the base for stretching, then branches on the
    * grabbed handle. Handles 8 and 9 start a rotation (mode 5) in raw pixel coordinates around the
    * selection bounds' current point; other handles start a resize (mode 6) in drawing units
    * anchored by computeHandlePoint. The MoveTool added here is removed by finishRectDrag.
    */
   public void startRectDrag(int x, int y) {
      // Pixel coordinates are divided by the zoom; e.g. at zoom 2 a press at x = 300 becomes 150.
      float xToCheck = x / canvas.getZoom();
      float yToCheck = y / canvas.getZoom();
      dragRectangle.originX = dragRectangle.getCenterX();
      dragRectangle.originY = dragRectangle.getCenterY();
      dragRectangle.baseHalfHeight = dragRectangle.getHalfHeight();
      dragRectangle.baseHalfWidth = dragRectangle.getHalfWidth();
      if (activeElement.getIndex() == 8 || activeElement.getIndex() == 9) {
         canvas.setLastX(x);
         canvas.setLastY(y);
         canvas.setLastPoint(((BoundingBoxDelegate) canvas.getSelectionBounds()).getCurrentPoint());
         setMode(5);
      } else {
         canvas.setLastX((int) xToCheck);
         canvas.setLastY((int) yToCheck);
         canvas.setLastPoint(computeHandlePoint());
         setMode(6);
      }

      moveListener = new MoveTool(this);
      canvas.getDragMotionListener().addPrimary(moveListener);
   }

   // The handle's opposite corner or edge, -999 on the axis that is not scaled
   private Point computeHandlePoint() {
      // Indices 0 to 2 anchor y at centreY + halfHeight, 5 to 7 at centreY - halfHeight, and 3 and
      // 4 get -999 on y; on x, 0, 3 and 5 anchor at centreX + halfWidth, 2, 4 and 7 at centreX -
      // halfWidth, and 1 and 6 get -999. Example: centre (100, 50), half-size (40, 20) and handle
      // 0 give (140, 70). Any other index leaves (0, 0).
      float dx = 0.0F;
      float dy = 0.0F;
      switch (activeElement.getIndex()) {
         case 0:
         case 1:
         case 2:
            dy = dragRectangle.getCenterY() + dragRectangle.getHalfHeight();
            break;
         case 3:
         case 4:
            dy = -999.0F;
            break;
         case 5:
         case 6:
         case 7:
            dy = dragRectangle.getCenterY() - dragRectangle.getHalfHeight();
            break;
         default:
      }
      switch (activeElement.getIndex()) {
         case 0:
         case 3:
         case 5:
            dx = dragRectangle.getCenterX() + dragRectangle.getHalfWidth();
            break;
         case 1:
         case 6:
            dx = -999.0F;
            break;
         case 2:
         case 4:
         case 7:
            dx = dragRectangle.getCenterX() - dragRectangle.getHalfWidth();
            break;
         default:
      }
      Point handlePoint = new Point(dx, dy);
      return handlePoint;
   }

   /**
    * Removes the MoveTool, then applies the final transform to the selection. Handles 8 and 9
    * rotate the selection toward (x, y) and stop there unless guard is set. For other handles each
    * scale factor is the distance of the release point from the anchor divided by the distance of
    * the press point from it, and every Scalable in the selection receives both factors through
    * cubicToPoint about the anchor.
    */
   public void finishRectDrag(int x, int y) {
      boolean progress = guard;
      canvas.getDragMotionListener().removePrimary(moveListener);
      if (activeElement.getIndex() == 8 || activeElement.getIndex() == 9) {
         canvas.rotateSelection(x, y);
         canvas.repaint();
         if (!progress) {
            canvas.repaint();
            activeElement = null;
            return;
         }
      }
      float fx = x / canvas.getZoom();
      float fy = y / canvas.getZoom();
      // Example: anchor x 100, press at 150, release at 200 with zoom 1 gives mx = 100 / 50 = 2.
      // On a side handle the axis anchored at -999 gets a ratio too, but the switch below resets
      // it to 1.
      float mx = Math.abs(fx - canvas.getLastPoint().getX3()) / Math.abs(canvas.getLastX() - canvas.getLastPoint().getX3());
      float my = Math.abs(fy - canvas.getLastPoint().getY3()) / Math.abs(canvas.getLastY() - canvas.getLastPoint().getY3());
      switch (activeElement.getIndex()) {
         case 0:
         case 2:
         case 5:
         case 7:
            // Corner handles scale uniformly by the smaller factor, so the aspect ratio is kept;
            // e.g. mx 2 and my 1.5 both become 1.5.
            mx = my = Math.min(mx, my);
            break;
         case 1:
         case 6:
            mx = 1.0F;
            break;
         case 3:
         case 4:
            my = 1.0F;
            break;
         default:
      }
      Enumeration e = canvas.getSelection().elements();
      while (e.hasMoreElements()) {
         Object next = e.nextElement();
         if (next instanceof Scalable) {
            ((Scalable) next).cubicToPoint(mx, my, canvas.getLastPoint());
         }
      }
      canvas.repaint();
      activeElement = null;
   }

   /**
    * Live preview during a handle drag: only the frame is stretched or turned, while the selection
    * changes in finishRectDrag. Scale factors are computed as in finishRectDrag from the anchor
    * stored by startRectDrag.
    */
   public void updateRectDrag(int x, int y) {
      float fx = x / canvas.getZoom();
      float fy = y / canvas.getZoom();
      float mx = Math.abs(fx - canvas.getLastPoint().getX3()) / Math.abs(canvas.getLastX() - canvas.getLastPoint().getX3());
      float my = Math.abs(fy - canvas.getLastPoint().getY3()) / Math.abs(canvas.getLastY() - canvas.getLastPoint().getY3());

      RotateScaleDragRectangle ancestor = dragRectangle;
      RotateScaleDragRectangle reference = activeElement.getOwner();

      if (activeElement.getIndex() != 8 && activeElement.getIndex() != 9) {
         switch (activeElement.getIndex()) {
            case 0:
            case 2:
            case 5:
            case 7:
               mx = my = Math.min(mx, my);
               break;
            case 1:
            case 6:
               mx = 1.0F;
               break;
            case 3:
            case 4:
               my = 1.0F;
               break;
            default:
               Logger.log(decodeLabel(""));
         }
         dragRectangle.stretchAboutOrigin(mx, my, canvas.getLastPoint());
         dragRectangle.updateHandles();
         canvas.repaint();
         return;
      }
      // Only handles 8 and 9 reach this switch. Handle 8 sets the angle to atan2(fy - cy, cx - fx)
      // and handle 9 to the mirrored atan2(cy - fy, fx - cx), with (cx, cy) the centre of the
      // handle's owner.
      switch (activeElement.getIndex()) {
         case 8:
            ancestor.setAngle(FloatMath.atan2(fy - reference.getCenterY(),
               reference.getCenterX() - fx));
            ancestor.updateHandles();
            break;
         case 9:
            ancestor.setAngle(FloatMath.atan2(reference.getCenterY() - fy,
               fx - reference.getCenterX()));
            ancestor.updateHandles();
            break;
         case 10:
            ancestor.setAngle(FloatMath.atan2(fy - reference.getCenterY(),
               reference.getCenterX() - fx) + 1.5707964F);
            ancestor.updateHandles();
            break;
         case 11:
            ancestor.setAngle(FloatMath.atan2(reference.getCenterY() - fy,
               fx - reference.getCenterX()) + 1.5707964F);
            ancestor.updateHandles();
            break;
         default:
      }
      canvas.repaint();
   }

   /**
    * The selected tokens go to deselectItems with true, then setSelection(null) resets the toolbar
    * color, state and frame.
    */
   public void eraseSelection() {
      if (canvas.getSelection() != null) {
         document.deselectItems(canvas.getSelection(), true);
         setSelection((DList) null);
      }
   }

   /**
    * Highlights the toolbar, adds the token, rebuilds the frame and moves to state 1, which
    * installs the selection-mode handlers. A null token changes nothing.
    */
   public void selectToken(Node2 t) {
      if (t != null) {
         toolBar.setBackground(highlightColor);
         canvas.addToSelection(t);
         refreshDragRect();
         setState(1);
      }
   }

   /**
    * A null or empty list changes nothing.
    */
   public void selectTokens(DList tokens) {
      if (tokens != null && tokens.size() > 0) {
         toolBar.setBackground(highlightColor);
         canvas.addAllToSelection(tokens);
         refreshDragRect();
         setState(1);
      }
   }

   /**
    * Copies the selection into savedSelection (an empty list when none) before clearing it, so the
    * edits of modes 4, 8 and 9 in startFreehandTool still have the tokens.
    */
   public void clearSelection() {
      if (canvas.getSelection() != null) {
         savedSelection = (DList) canvas.getSelection().clone();
      } else savedSelection = new DList();
      canvas.setSelectedShape((Node2) null);
      toolBar.setBackground(normalColor);
      refreshDragRect();
      setState(0);
   }

   /**
    * A non-null selection highlights the toolbar and moves to state 1; with guard set this is
    * reverted at once to the normal color and state 0. The frame is rebuilt in every case.
    */
   public void setSelection(DList selection) {
      canvas.setSelection(selection);
      if (canvas.getSelection() != null) {
         toolBar.setBackground(highlightColor);
         setState(1);
         if (guard) {
            toolBar.setBackground(normalColor);
            setState(0);
         }
      } else {
         toolBar.setBackground(normalColor);
         setState(0);
      }
      refreshDragRect();
   }

   public void deselectToken(Node2 t) {
      canvas.removeFromSelection(t);
      if (canvas.getSelection() == null) {
         toolBar.setBackground(normalColor);
         setState(0);
      }
      refreshDragRect();
   }

   /**
    * Accepts every token, so finishEraseStroke always picks mode 9 for a short path.
    */
   public boolean acceptsToken(SceneNode t) {
      return true;
   }

   /**
    * The selection is copied before clearSelection so the tokens can still be removed after it is
    * cleared.
    */
   public void eraseSelectionCopy() {
      if (canvas.getSelection() == null)
         return;
      DList copy = (DList) canvas.getSelection().clone();
      clearSelection();
      document.removeItems(copy);
   }

   /**
    * Sends the clipboard items to the back, then sets the selection to a copy of itself so the
    * frame, state and toolbar are rebuilt.
    */
   public void pasteSelection() {
      if (PageEditorPanel.getClipboard() == null)
         return;
      document.sendToBack(PageEditorPanel.getClipboard());
      DList copy = (DList) canvas.getSelection().clone();
      clearSelection();
      setSelection(copy);
   }

   /**
    * Removes every child component from the canvas, not only the action button, and hides the
    * popup. clickPending records whether the action button was showing, so handleTap can skip
    * adding a dot for the tap that only closed the menu.
    */
   public void hideMenu() {
      Component[] elts = canvas.getComponents();
      clickPending = false;
      for (int i = 0; i < elts.length; i++) {
         if (elts[i] == actionButton) {
            clickPending = true;
         }
      }
      canvas.removeAll();

      if (popupMenu.isVisible()) {
         popupMenu.setVisible(false);
      }

      menuShown = false;
      canvas.repaint();
   }

   public boolean isMenuShown() {
      return menuShown;
   }

   /**
    * Adds no component: any visible menu is hidden first, and menuShown is set only when a
    * selection exists.
    */
   public void showMenu() {
      hideMenu();
      if (canvas.getSelection() != null) {
         menuShown = true;
         canvas.repaint();
      }
   }

   public void onDragMove(int x, int y) {
   }

   public BoundingBoxDelegate getBoundingBox() {
      return boundingBox;
   }

   public void setMode(int mode) {
      mode4 = mode;
   }

   public void setLastToken(Node2 lastToken) {
      this.lastToken = lastToken;
   }

   /**
    * Turns the finished gesture into an undoable edit chosen by mode4 and posts it to
    * commandHandler, which must be set first. (x1, y1) and (x2, y2) are the start and end points;
    * translate uses their difference, e.g. from (10, 10) to (25, 5) it moves by (15, -5), and
    * rotate, resize and scale take both points. Geometric edits then go through refreshGroups, and
    * delete relinks the groups of savedSelection through processList.
    */
   public void startFreehandTool(int x1, int y1, int x2, int y2) {
      Logger.log(decodeLabel(""));
      switch (mode4) {
         case 0:
            Logger.log(decodeLabel(""));
            commandHandler.postEdit(new InsertElementEdit(lastToken, canvas, this));
            return;
         case 1:
            commandHandler.postEdit(new ConfigEdit(lastToken, canvas, this));
            return;
         case 2:
            return;
         case 3:
            TranslateEdit translateCommand =
               new TranslateEdit(x2 - x1, y2 - y1, canvas, this);

            commandHandler.postEdit(translateCommand);
            refreshGroups(translateCommand);
            return;
         case 4:
            Logger.log(decodeLabel(""));
            commandHandler.postEdit(new ListSetEdit(canvas, savedSelection, this));
            return;
         case 5:
            RotateEdit rotateCommand =
               new RotateEdit(new Point(x1, y1), new Point(x2, y2), canvas, this);

            commandHandler.postEdit(rotateCommand);
            refreshGroups(rotateCommand);
            return;
         case 6:
            ResizeEdit resizeCommand =
               new ResizeEdit(new Point(x1, y1), new Point(x2, y2), canvas, offsetX, offsetY, this);
            commandHandler.postEdit(resizeCommand);
            refreshGroups(resizeCommand);
            return;
         case 7:
            ScaleEdit scaleByCommand =
               new ScaleEdit(new Point(x1, y1), new Point(x2, y2), canvas, this);

            commandHandler.postEdit(scaleByCommand);
            refreshGroups(scaleByCommand);
            return;
         case 8:
            DeleteSelectionEdit postEdit =
               new DeleteSelectionEdit(canvas, savedSelection,
               this);
            commandHandler.postEdit(postEdit);
            processList(savedSelection, postEdit);
            return;
         case 9:
            Logger.log(decodeLabel(""));
            ListReplaceEdit replaceCommand =
               new ListReplaceEdit(canvas, savedSelection, this);
            commandHandler.postEdit(replaceCommand);
            return;
         default:
      }
   }

   /**
    * Only structural edits touch groups. When two or more tokens are selected and no group has
    * exactly those members, a new CompositePart is built, linked from each member and recorded on
    * the command as a TokenEdit. Affected groups are then collected, from savedSelection for
    * deletes and from the live selection otherwise, and added as one TokenListEdit.
    */
   public void refreshGroups(CompoundEdit command) {
      if (command.isStructural()) {
         DList affected = canvas.getSelection();
         // A single token, or a set that already forms a group, gets no new group.
         if (affected.size() > 1 && findGroupWithSameMembers(affected) == null) {
            // relink the tokens into a new group
            boolean associateAll = false;
            CompositePart part =
               new CompositePart(affected, associateAll);
            part.attachAllParts();
            command.addAction(new TokenEdit(part, this));
            Enumeration e = affected.elements();
            while (e.hasMoreElements()) {
               SceneNode member = (SceneNode) e.nextElement();
               member.addChild(part);
            }
         }

         DList groups = null;
         if (command instanceof DeleteSelectionEdit) {
            groups = collectGroupsByBounds(savedSelection);
         } else {
            groups = collectCompatibleGroups(affected);
         }
         command.addAction(new TokenListEdit(groups, this));
      }
   }

   /**
    * For each group touching the affected tokens, partitionByBox gives the members to detach. If
    * fewer than two members would remain, or the remaining members already form another group, all
    * members are detached and the group is added to the result. Example: a group of 3 with 2
    * members to detach leaves 1, so it is added. relinkAll runs with the chosen list in every
    * case.
    */
   public DList collectCompatibleGroups(DList affected) {
      DList result = new DList();
      DList groups = collectCompositeTokens(affected);
      Enumeration e = groups.elements();
      while (e.hasMoreElements()) {
         CompositePart group =
            (CompositePart) e.nextElement();
         DList missing =
            group.partitionByBox();

         if (group.getSupportItems().size() - missing.size() < 2) {
            missing = group.getSupportItems();
            result.add(group);
         } else {
            CompositePart part =
               findGroupWithSameMembers(PdaUtils.listDifference(group.getSupportItems(), missing));

            if (part != null && part != group) {
               missing = group.getSupportItems();
               result.add(group);
            }
         }
         group.relinkAll(missing);
      }
      Logger.log(decodeLabel("")
         + result.size() + decodeLabel(""));
      TokenDisplay.displayList(result);
      return result;
   }

   /**
    * Same rule as collectCompatibleGroups, except that the members to detach are the group members
    * present in list, and addAllParts is called with the chosen list after relinking.
    */
   public DList collectGroupsByBounds(DList list) {
      DList result = new DList();
      DList groups = collectCompositeTokens(list);
      Enumeration e = groups.elements();
      while (e.hasMoreElements()) {
         CompositePart group =
            (CompositePart) e.nextElement();
         DList missing =
            PdaUtils.listIntersection(list, group.getSupportItems());

         if (group.getSupportItems().size() - missing.size() < 2) {
            missing = group.getSupportItems();
            result.add(group);
         } else {
            CompositePart part =
               findGroupWithSameMembers(PdaUtils.listDifference(group.getSupportItems(), missing));

            if (part != null && part != group) {
               missing = group.getSupportItems();
               result.add(group);
            }
         }
         group.relinkAll(missing);
         group.addAllParts(missing);
      }
      Logger.log(decodeLabel("")
         + result.size() + decodeLabel(""));
      TokenDisplay.displayList(result);
      return result;
   }

   /**
    * Reads each token's relations of one type and gathers their targets as CompositePart groups; a
    * group shared by several tokens is listed once, and tokens with no such relations are skipped.
    */
   public DList collectCompositeTokens(DList affected) {
      DList groups = new DList();
      Enumeration e = affected.elements();
      while (e.hasMoreElements()) {
         SceneNode member = (SceneNode) e.nextElement();

         OrderedSet roles =
            member.findRelationsOfType(decodeLabel(""));
         if (roles == null) {
            continue;
         }
         Enumeration e3 = roles.elements();
         while (e3.hasMoreElements()) {
            CompositeObjectSupportRole r =
               (CompositeObjectSupportRole) e3.nextElement();
            CompositePart group = (CompositePart) r.getTarget();
            if (groups.contains(group))
               continue;
            groups.add(group);
         }
      }
      return groups;
   }

   /**
    * Takes the first token before sorting, then sorts the caller's list in place with
    * Node2.orderPredicate and compares it with the sorted member list of each CompositePart child
    * of that token. Only groups containing the first token can match; null means no exact match.
    */
   public CompositePart findGroupWithSameMembers(DList affected) {
      SceneNode member = (SceneNode) affected.at(0);
      Sorting.sort(affected, Node2.orderPredicate);
      Enumeration e2 = member.getChildren().elements();
      while (e2.hasMoreElements()) {
         RelatedToken r = (RelatedToken) e2.nextElement();
         if (!(r instanceof CompositePart)) {
            continue;
         }
         // check for equality
         if (affected.equals(((CompositePart) r).getSupportList().getSortedItems())) {
            return (CompositePart) r;
         }
      }
      return null;
   }

   /**
    * Relinks all members of each group touching the list and, when a command is given, records
    * those groups on it as a TokenListEdit; a null or empty list does nothing.
    */
   public void processList(DList list, CompoundEdit command) {
      if (list == null || list.size() <= 0) {
         return;
      }
      DList groups = collectCompositeTokens(list);
      Enumeration e = groups.elements();
      while (e.hasMoreElements()) {
         CompositePart group =
            (CompositePart) e.nextElement();
         group.relinkAll(group.getSupportItems());
      }

      if (command != null) {
         command.addAction(new TokenListEdit(groups, this));
      }
   }

   public void finishGroup(CompositePart part) {
      part.relinkParts();
   }

   /**
    * Performs the same linking that refreshGroups does for a new group: attach the parts, then add
    * the group as a child of each member.
    */
   public void attachGroup(CompositePart part) {
      part.attachAllParts();

      // hook up the new relation to the parts
      Enumeration e =
         part.getSupportList().elements();
      while (e.hasMoreElements()) {
         SceneNode member = (SceneNode) e.nextElement();
         member.addChild(part);
      }
   }

   public void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   public void setCommandHandler(UndoRedoActionListener commandHandler2) {
      commandHandler = commandHandler2;
   }

   /**
    * Replaces the document items with the results: Bitmap entries become selectable, fixed and
    * normalized BitmapObjects, SceneNodes are made selectable, and any other entry is dropped. The
    * input string is not read. Ends by clearing the selection and pushing the image to a remote
    * server if one is set.
    */
   public void processEntries(String input, DList resultStrings) {
      Logger.log(decodeLabel(""));
      DList newTokens = new DList();
      Enumeration e = resultStrings.elements();
      while (e.hasMoreElements()) {
         Object s = e.nextElement();
         document.deselectItem((Node2) s);
         if (s instanceof Bitmap) {
            BitmapObject bitmap =
               new BitmapObject((Bitmap) s);
            bitmap.setSelectable(true);
            bitmap.getBitmap().setFixed(true);
            bitmap.getBitmap().normalize();
            newTokens.add(bitmap);
            continue;
         }
         if (s instanceof SceneNode) {
            ((SceneNode) s).setSelectable(true);
            newTokens.add(s);
         }
      }
      document.replaceItems(newTokens);
      setSelection((DList) null);
      updateRemoteImage();
   }

   /**
    * Replaces each Bitmap in the list with a BitmapObject in both the document and the selection;
    * other entries stay as they are. The remote image is refreshed afterward.
    */
   public void processList(DList resultStrings) {
      Enumeration e = resultStrings.elements();
      while (e.hasMoreElements()) {
         Node2 next = (Node2) e.nextElement();
         if (next instanceof Bitmap) {
            BitmapObject s = new BitmapObject((Bitmap) next);
            canvas.removeFromSelection(next);
            document.removeItem(next, true);
            document.addItemMaybeSelect(s, true);
            selectToken(s);
         }
      }
      canvas.repaint();
      updateRemoteImage();
   }

   public void onActivate() {
   }

   /**
    * Merges the selected bitmaps into one, fills holes, splits it into regions, clusters them and
    * turns the clusters into river regions, each of which becomes a CompositePart linked from its
    * members. Non-bitmap items are put back in the document unchanged. The finally block disables
    * ObjectVisitor and clears the selection on every exit, including the early returns.
    */
   public void segmentBitmaps() {
      Logger.log(decodeLabel(""));
      DList items = canvas.getSelection();
      try {
         if (items == null || items.size() < 1) {
            return;
         }
         document.deselectItems(items, false);
         processList(items, (CompoundEdit) null);
         Enumeration e = items.elements();
         while (e.hasMoreElements()) {
            SceneNode current = (SceneNode) e.nextElement();
            if (!(current instanceof BitmapObject)) {
               document.addItem(current);
               items.remove(current);
               continue;
            }
            Bitmap bitmap = ((BitmapObject) current).getBitmap();
            // Every bitmap is normalized before the merge.
            if (!bitmap.isNormalized()) {
               bitmap.normalize();
            }
         }

         Bitmap oldstuff =
            BitmapObject.mergeToBitmap(items);
         ObjectVisitor.enable();
         Bitmap filledInBitmap =
            oldstuff.fillHoles();
         Logger.log(decodeLabel("")
            + oldstuff.toString());

         ObjectVisitor.log(decodeLabel(""));
         DList ridgeRegions =
            oldstuff.findRegions(filledInBitmap);
         ObjectVisitor.log(decodeLabel(""));
         Enumeration e2 = VoronoiRidgeSegment.filterFarBitmaps(ridgeRegions).elements();
         ObjectVisitor.log(decodeLabel(""));

         DList renderables = new DList();
         while (e2.hasMoreElements()) {
            Bitmap next = (Bitmap) e2.nextElement();

            SceneNode renderable =
               new BitmapObject(next);
            renderables.add(renderable);

            renderable.setSelectable(true);
            document.addItem(renderable);
         }

         DList oldItems =
            BitmapObject.filterCluster(renderables);
         ObjectVisitor.log(decodeLabel(""));

         VoronoiRidgeSegment.setInfluence(5.0F);
         VoronoiRidgeSegment.buildSegments(filledInBitmap, oldItems);

         DList segments = VoronoiRidgeSegment.ridgeSegments;
         renderables = VoronoiRidgeSegment.unusedSegments;
         DList regions = VoronoiRidgeSegment.bitmapList;
         ridgeSegments = segments;
         ObjectVisitor.log(decodeLabel(""));

         BitmapObject.updateAll(oldItems);
         ObjectVisitor.log(decodeLabel(""));

         AgglomerativeClusterer.setMergeMode(2);
         ClusterMerge root =
            (ClusterMerge) AgglomerativeClusterer.cluster(oldItems);

         // Without a cluster tree there is nothing to group; finally still runs.
         if (root == null)
            return;
         ObjectVisitor.log(decodeLabel(""));
         DList orderedTokens =
            root.getSortedNodes();

         DList hull =
            AgglomerativeClusterer.aboveThreshold(
               AgglomerativeClusterer.belowThreshold(orderedTokens, 0.8F), 0.2F);

         // convert clusters to regions
         DList nestedRegions =
            BORiver.fromClusters(hull);
         riverRegions =
         (DList) nestedRegions.clone();

         // collectPairs, mergeRivers and refineRivers are applied in three passes, each pass
         // feeding the regions from the last into the next.
         DList sources = BORiver.collectPairs(oldItems);
         riverSourceTokens = (DList) sources.clone();

         DList clipped = BORiver.mergeRivers(sources, nestedRegions);
         riverClipped = (DList) clipped.clone();

         DList trimmed = BORiver.refineRivers(clipped);
         BORiver.refreshAll(trimmed);
         riverTrimmed = (DList) trimmed.clone();

         DList simple0 =
            BORiver.collectPairs(oldItems);
         DList combined0 = BORiver.mergeRivers(simple0, trimmed);
         DList trimmed0 = BORiver.refineRivers(combined0);

         DList simple1 =
            BORiver.collectPairs(oldItems);
         DList clipped1 = BORiver.mergeRivers(simple1, trimmed0);

         DList result1 =
            BORiver.computeSavedStates(clipped1);

         // These assignments replace the clones stored above with the live lists, so each static
         // field ends up holding its stage's own list.
         clusterTokens = oldItems;
         clusterNodes = orderedTokens;
         clusterHull = hull;
         riverSourceTokens = sources;
         riverClipped = clipped;
         riverTrimmed = trimmed;
         riverInput = simple0;
         riverRegions = nestedRegions;
         riverCombined = combined0;
         riverExpanded = trimmed0;
         riverBase = simple1;
         riverFinal = clipped1;
         riverResult = result1;

         DList displays = new DList();

         ObjectVisitor.log(decodeLabel(""));
         DList y =
            PdaUtils.unionCopies(clipped1, result1);

         Enumeration e3 = y.elements();
         while (e3.hasMoreElements()) {
            BORiver region = (BORiver) e3.nextElement();
            // Each region becomes a group whose members each get it as a child, the same linking
            // attachGroup performs.
            CompositePart part =
               new CompositePart(region.getMembers(), true);
            displays.add(part);
            Enumeration e4 = part.getSupportItems().elements();
            while (e4.hasMoreElements()) {
               SceneNode child = (SceneNode) e4.nextElement();
               child.addChild(part);
            }
         }
         document.repaintCanvas();
      } finally {
         ObjectVisitor.disable();
         clearSelection();
      }
   }

   /**
    * Reverts the current customizer, puts a new zzzzdCustomizer in slot 1 of the frame's
    * customizer list and applies it; the frame must be an IWApplicationCustom.
    */
   public void openCustomizer() {
      IWApplicationCustom frame = (IWApplicationCustom) document.getFrame();
      frame.revertCustomizer(customizer);
      frame.getCustomizers().put(1, new zzzzdCustomizer(document));
      frame.applyCustomizer((ToolbarAddon) frame.getCustomizers().at(1));
      Logger.log(decodeLabel(""));
   }

   /**
    * Converts the point from screen to drawing units by dividing by the scale, e.g. x 200 at scale
    * 2 becomes 100, then starts freehand input there. inputHandler must be the ScaledFreehandTool
    * that setState installs in state 0.
    */
   public void onPenDrag(PenPoint arg0) {
      if (isMenuShown()) {
         hideMenu();
      }
      arg0.setX(arg0.getX3() / getScale());
      arg0.setY(arg0.getY3() / getScale());
      ((ScaledFreehandTool) inputHandler).setScale(getScale());
      ((ScaledFreehandTool) inputHandler).startAt(arg0);
   }

   /**
    * A pen-down within 75 ms of markClickTime clears the selection and starts freehand drawing
    * instead. Otherwise mode 3 (translate) is set and the SelectionDragTool that state 1 installs
    * starts dragging.
    */
   public void onPenDown(PenPoint arg0) {
      if (isMenuShown()) {
         hideMenu();
      }
      hideDragRect();
      long mark = System.currentTimeMillis();
      if (mark - lastClickTime < 75L) {
         clearSelection();
         setState(0);
         onPenDrag(arg0);
         return;
      }
      setMode(3);
      ((SelectionDragTool) inputHandler).setScale(getScale());
      ((SelectionDragTool) inputHandler).startAt(arg0);
   }

   /**
    * PanTool calls this on every drag event, so each call registers another PenDrawTool and starts
    * a new path at raw window coordinates.
    */
   public void onDragMove2(int x, int y) {
      dragHandler = new PenDrawTool(this);
      canvas.getDragMotionListener().addPrimary(dragHandler);
      dragHandler.setScale(getScale());
      dragHandler.startPath(new PenPoint(x, y));
   }

   /**
    * Ends a hover lasso: both temporary handlers come off the canvas, the drawn path leaves the
    * document, and its bounding box, scaled to screen pixels, goes to addRegion. Only the latest
    * dragHandler is removed and read. The up button is recolored from the pink that startHover
    * set.
    */
   public void finishLasso() {
      canvas.getDragMotionListener().removePrimary(dragHandler);
      canvas.getSelectionMouseListener().removePrimary(hoverHandler);
      Path newPath = dragHandler.getPath();
      document.deselectItem(newPath);
      BoundingBoxDelegate b = newPath.boundingBox();
      int x = (int) (b.red() * getScale());
      int y = (int) (b.green() * getScale());
      int width = (int) (b.getWidth() * getScale());
      int height = (int) (b.getHeight() * getScale());
      addRegion(new java.awt.Rectangle(x, y, width, height));
      customizer.upButton.setBackground(Color.lightGray);
   }

   /**
    * Regions of 3 pixels or less in either dimension are ignored; e.g. 4 by 3 does not scroll.
    */
   public void addRegion(java.awt.Rectangle region) {
      if (region.height > 3 && region.width > 3) {
         document.scrollToRect(region);
      }
   }

   public boolean onClick(MouseEvent arg0) {
      // short paths are taps, longer ones are strokes
      PenPath path = ((ScaledFreehandTool) inputHandler).getPath();
      // A path under 4 units is a tap; when guard is set it is also handled as a stroke.
      if (path.length() < 4.0F) {
         handleTap(path);
         if (!guard)
            return true;
      }
      handleStroke(path, arg0);
      return true;
   }

   /**
    * A second tap within 500 ms with nothing selected drops a dot. Otherwise the tap point, in
    * screen pixels, is hit-tested: a non-bitmap token is selected directly, a bitmap only when the
    * pixel under the tap is opaque, and if not, another hit is tried. When nothing is picked a dot
    * is added, unless the tap only closed the menu.
    */
   public void handleTap(PenPath path) {
      Point dragDistance = path.startPoint();
      if (System.currentTimeMillis() - lastClickTime < 500L
         && canvas.getSelection() == null) {
         canvas.getDocument().deselectItem(path);
         PenDot dot = new PenDot(new PenPoint(dragDistance));
         document.addItem(dot);
         setMode(0);
         setLastToken(dot);
         return;
      }

      // integerize the coordinates
      int x1 = (int) (dragDistance.getX3() * getScale());
      int y1 = (int) (dragDistance.getY3() * getScale());

      hitTokens = new DList();
      canvas.getDocument().deselectItem(path);

      if (path.length() <= 4.0F) {
         Node2 token =
            canvas.getDocument().findItemAt(x1, y1, canvas.getMaxZoom(),
            hitTokens);

         if (token != null) {
            if (!(token instanceof BitmapObject)) {
               selectAndRefresh(token);
               return;
            }
            if (isPointInBitmap(((BitmapObject) token).getBitmap(), dragDistance)) {
               selectAndRefresh(token);
               return;
            }
            if (hitTokens.size() > 1 && selectAndRefresh(findOtherBitmap(hitTokens, token, dragDistance))) {
               return;
            }
         }
      }

      if (!isClickPending()) {
         PenDot dot = new PenDot(new PenPoint(dragDistance));
         document.addItem(dot);
         setMode(0);
         setLastToken(dot);
      }
      clearClickPending();

   }

   /**
    * Resamples the path at 10-unit spacing into a PenStroke; a thin path also acts as a lasso
    * through selectByStroke at the event position. The stroke is added even then and becomes
    * lastToken for an insert edit.
    */
   public void handleStroke(PenPath path, MouseEvent arg0) {
      document.deselectItem(path);
      PenPath newPath = (PenPath) path.resample(10.0F);
      PenStroke stroke =
         new PenStroke(newPath);
      if (path.isThin()) {
         selectByStroke(arg0.getX(), arg0.getY(), stroke);
      }
      document.addItem(stroke);
      canvas.repaint();
      clearClickPending();

      setMode(0);
      setLastToken(stroke);
   }

   /**
    * Returns false for null so handleTap can fall back to adding a dot; otherwise it selects the
    * token, sets mode 1 (config edit) and stores it as lastToken.
    */
   private boolean selectAndRefresh(Node2 token) {
      if (token == null) {
         return false;
      }
      selectToken(token);
      showMenu();
      clearClickPending();
      canvas.repaint();

      setMode(1);
      setLastToken(token);
      return true;
   }

   /**
    * Returns the first hit, other than token, that is not a bitmap or has an opaque pixel at the
    * point; hit order decides between candidates, and null means none qualifies.
    */
   private Node2 findOtherBitmap(DList hitTokens2, Node2 token, Point dragDistance) {
      Enumeration e = hitTokens2.elements();
      while (e.hasMoreElements()) {
         Object tokenItr = e.nextElement();
         if (tokenItr == token) {
            continue;
         }
         if (!(tokenItr instanceof BitmapObject)) {
            return (Node2) tokenItr;
         }
         if (isPointInBitmap(((BitmapObject) tokenItr).getBitmap(), dragDistance)) {
            return (Node2) tokenItr;
         }
      }
      return null;
   }

   /**
    * The box test uses end - 1 so the truncated offset stays inside the raster, and the pixel at
    * (point - origin) must have nonzero alpha. Example: origin (10, 20) and point (15.7, 22.2)
    * read pixel (5, 2). The raster is cast to PixelBitmap.
    */
   public static boolean isPointInBitmap(Bitmap b, Point dragDistance) {
      float originX = b.getOriginX();
      float originY = b.getOriginY();

      if (GeometryUtils.isPointInBox(originX, originY, b.getEndX() - 1.0F, b.getEndY() - 1.0F,
         dragDistance.getX3(), dragDistance.getY3())
         && ((PixelBitmap) b.getRaster()).getAlpha((int) (dragDistance.getX3() - originX),
            (int) (dragDistance.getY3() - originY)) != 0) {
         return true;
      }
      return false;
   }

   /**
    * The argument is only compared with the current state; the new state is always the other of 0
    * and 1. The current handler pair is removed, then 0 to 1 installs DragSelectTool and
    * SelectionDragTool, and 1 to 0 hides the menu and installs PenPointDragHandler and
    * ScaledFreehandTool.
    */
   public void setState(int state) {
      if (this.state == state) {
         return;
      }
      canvas.getSelectionMouseListener().removePrimary(penListener);
      canvas.getDragMotionListener().removePrimary(inputHandler);
      if (this.state == 0) {
         Logger.log(decodeLabel(""));
         this.state = 1;
         penListener = new DragSelectTool(this);
         inputHandler = new SelectionDragTool(this);
         canvas.getSelectionMouseListener().addPrimary(penListener);
         canvas.getDragMotionListener().addPrimary(inputHandler);
         if (!guard)
            return;
      }
      if (this.state == 1) {
         hideMenu();
         this.state = 0;
         penListener = new PenPointDragHandler(this);
         inputHandler = new ScaledFreehandTool(this);
         canvas.getSelectionMouseListener().addPrimary(penListener);
         canvas.getDragMotionListener().addPrimary(inputHandler);
      }
   }

   /**
    * Works in drawing units. A frame handle wins: it becomes activeElement and the frame is
    * returned. Otherwise the top hit is returned only when it is already selected, else null.
    * dragRectangle must be non-null.
    */
   public Node2 findTokenAt(int x, int y) {
      int ix = (int) (x / getScale());
      int iy = (int) (y / getScale());
      RSDragRectangleElement query =
         dragRectangle.findHandleAt((float) ix, (float) iy);
      if (query != null) {
         activeElement = query;
         return query.getOwner();
      }
      DList shapes = new DList();
      document.findItemAt(x, y, canvas.getMaxZoom(), shapes);
      DList selection = canvas.getSelection();
      Node2 obj = pickTopToken(ix, iy, shapes);
      if (obj != null && selection.contains(obj)) {
         return obj;
      }
      return null;
   }

   /**
    * Sorts the hits in place with CoordinateComparator around (ix, iy), then returns the first
    * non-bitmap or the first bitmap with an opaque pixel there; null if none qualifies.
    */
   public Node2 pickTopToken(int ix, int iy, DList hits) {
      Sorting.sort(hits, new CoordinateComparator(this, ix, iy));
      Enumeration e = hits.elements();
      while (e.hasMoreElements()) {
         Object obj = e.nextElement();
         if (!(obj instanceof BitmapObject)) {
            return (Node2) obj;
         }
         if (isPointInBitmap(((BitmapObject) obj).getBitmap(),
            new PenPoint(ix, iy))) {
            return (Node2) obj;
         }
      }
      return null;
   }

   /**
    * A path under 4 units picks the replace edit (mode 9), or mode 4 when guard is set; longer
    * paths leave the mode unchanged. The frame is rebuilt either way.
    */
   public void finishEraseStroke(Node2 arg0) {
      Path path = ((SelectionDragTool) inputHandler).getPath();
      refreshDragRect();
      if (path.length() < 4.0F) {
         if (acceptsToken((SceneNode) arg0)) {
            setMode(9);
            if (!guard)
               return;
         }
         setMode(4);
      }
   }

   /**
    * A press on a frame handle does nothing here. Elsewhere a FreehandTool and a LassoSelectTool
    * are registered for the gesture, with the item under the press (possibly null), and the path
    * starts at the press point in drawing units.
    */
   public void onTouchDown(int x, int y) {
      RSDragRectangleElement query = null;
      if (dragRectangle != null) {
         query =
            dragRectangle.findHandleAt(x / getScale(), y / getScale());
      }
      if (query == null) {
         // select a single item or cancel current selection
         Node2 item =
            document.findItemAt(x, y, canvas.getMaxZoom());
         hideMenu();
         FreehandTool inputHandler = new FreehandTool(this);
         LassoSelectTool listenerT =
            new LassoSelectTool(this, inputHandler, item);
         canvas.getSelectionMouseListener()
            .addPrimary(listenerT);
         canvas.getDragMotionListener().addPrimary(inputHandler);
         inputHandler.startAt(new PenPoint(x / getScale(), y / getScale()));
         canvas.repaint();
      }
   }

   /**
    * Unregisters each overlay handler from the canvas; the overlays list itself keeps them.
    */
   public void selectTokensAll() {
      Enumeration e = overlays.elements();
      while (e.hasMoreElements()) {
         HandlerBase selectionTester = (HandlerBase) e.nextElement();
         canvas.getSelectionMouseListener().removePrimary(selectionTester);
      }
   }

   public void addOverlay(MouseHandler l) {
      overlays.add(l);
   }

   /**
    * Mode -1 matches no case in startFreehandTool, so this gesture posts no edit; the PanTool
    * sends drags to onDragMove2 and the next move to finishLasso.
    */
   public void startHover() {
      setMode(-1);
      customizer.upButton.setBackground(Color.pink);
      hoverHandler = new PanTool(this);
      canvas.getSelectionMouseListener().addPrimary(hoverHandler);
   }

   public void refreshAllItems() {
      document.replaceItems(document.getItems());
   }

   /**
    * Registers with the name service; findRemoteServer looks one up instead. Both add the shared
    * RemoteDrawAfterListener as a secondary mouse listener.
    */
   public void registerRemoteServer() {
      drawAfterListener = new RemoteDrawAfterListener();
      remoteServer = new RemoteServer(drawAfterListener, document);
      remoteServer.registerWithNameServiceToHost();
      canvas.getSelectionMouseListener().addSecondary(drawAfterListener);
   }

   public void findRemoteServer() {
      drawAfterListener = new RemoteDrawAfterListener();
      remoteServer = new RemoteServer(drawAfterListener, document);
      remoteServer.findNameServiceToCall();
      canvas.getSelectionMouseListener().addSecondary(drawAfterListener);
   }

   public void updateRemoteImage() {
      if (remoteServer != null) {
         remoteServer.updateLocalImage();
      }
   }

   /**
    * Gives classes in this package the originals replaced during the last cut.
    */
   static DList getErasedTokens(SelectionTool tool) {
      return tool.erasedTokens;
   }

   // XOR-decodes an embedded label with a five-character key
   private static String decodeLabel(String label) {
      // Each character is XORed with a key character picked by its index mod 5, so applying it
      // twice restores the input; strings shorter than two characters come back unchanged.
      char[] out = label.toCharArray();
      int mask = 0;
      for (int i = 0; i < label.length() && label.length() > 1; i++) {
         char c = out[i];
         switch (i % 5) {
            case 0:
               mask = '_';
               break;
            case 1:
               mask = 'l';
               break;
            case 2:
               mask = '4';
               break;
            case 3:
               mask = '\u0018';
               break;
            default:
               mask = 'h';
         }
         out[i] = (char) (c ^ mask);
      }
      return new String(out);
   }
}
