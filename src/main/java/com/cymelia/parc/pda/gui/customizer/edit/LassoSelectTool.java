/*
 * Finishes a freehand gesture captured by a FreehandTool and decides what it meant. A short path
 * is a tap that selects the top token at its start or clears the selection. A path that is not
 * thin is kept as ink. A thin path is closed into a hull, and the tokens inside it are offered in
 * a menu, with a fall back to ink when none are inside. Every exit unhooks both tools from the
 * canvas listeners and clears the pending click.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.PenStroke;

import java.awt.Color;
import java.awt.event.MouseEvent;

	public class LassoSelectTool extends MouseHandler {

		protected SelectionTool editor = null;

		protected DrawingCanvas view = null;
		protected FreehandTool freehandTool = null;
		protected Node2 target = null;

		public LassoSelectTool(SelectionTool parent, FreehandTool tool, Node2 token) {
			editor = parent;
			view = editor.getCanvas();
			freehandTool = tool;
			target = token;
		}

		public boolean handleMove(MouseEvent e) {
			PenPath path = freehandTool.getPath();
			view.getDocument().deselectItem(path);
            Point start = path.startPoint();
            DList set = new DList();
            Node2 pick = null;
			// findItemAt fills set with the items near the path's start within the canvas max
			// zoom, and pickTopToken chooses one of them for the tap case.
			view.getDocument().findItemAt((int) start.getX(), (int) start.getY(), view.getMaxZoom(), set);
			pick = editor.pickTopToken((int) start.getX(), (int) start.getY(), set);

			// Paths shorter than 4 units are treated as a tap, not as a drawn shape.
			if (path.length() < 4.0F) {
                   if (pick == null) {
                       editor.setMode(4);
                       editor.clearSelection();                     
                       // Removing both tools from the canvas listeners ends this gesture, and
                       // every exit below repeats this detach.
                       view.getDragMotionListener().removePrimary(freehandTool);
                       view.getSelectionMouseListener().removePrimary(this);
                       editor.clearClickPending();
                       return true;
                   }
                   editor.selectToken(pick);
                   editor.showMenu();
                   editor.setMode(1);
                   editor.setLastToken(pick);
                   view.getDragMotionListener().removePrimary(freehandTool);
                   view.getSelectionMouseListener().removePrimary(this);
                   editor.clearClickPending();
                   return true;
			}

			// A path that is not thin becomes ink: it is resampled with 10.0 as the argument,
			// wrapped in a PenStroke, added to the document and remembered as the last token.
			if (!path.isThin()) {
                editor.setMode(4);               
                editor.clearSelection();                     
                editor.startFreehandTool(0, 0, 0, 0);
                Path resampledPath = path.resample(10.0F);
                path = new PenPath(resampledPath);
                PenStroke pen = new PenStroke(path);
                view.getDocument().addItem(pen);
                view.repaint();
                editor.setLastToken(pen);
                editor.clearClickPending();
                editor.setMode(0);                      
                view.getDragMotionListener().removePrimary(freehandTool);
                view.getSelectionMouseListener().removePrimary(this);
                editor.clearClickPending();
                return true;

			}
			Path poly = new Polygon(path);
            Polygon left = poly.leftHull();
            Polygon right = poly.rightHull();
            Polygon hull;
            // The hull with more points is used; for example, 7 left against 5 right picks left,
            // and a tie picks right.
            if (left.size() > right.size()) {
               hull = left;
            } else {
               hull = right;
            }
            
            editor.setSelection(null);
			DList tokens = editor.collectTokensInPolygon(hull);
			// When the hull encloses tokens, the lasso itself is kept as a black PenStroke in
			// editor.currentStroke, and the menu for that token set opens at the event position.
			if (tokens.size() > 0) {
				PenStroke pen = new PenStroke(path);
				pen.setColor(Color.black);
				editor.currentStroke = pen;
				editor.getCanvas().getDocument().addItem(pen);
				editor.showMenuAt(tokens, e.getX(), e.getY());                
                view.getDragMotionListener().removePrimary(freehandTool);
                view.getSelectionMouseListener().removePrimary(this);
                editor.clearClickPending();
				return true;

			} 
            // No token lay inside the hull, so the thin path is committed as ink in the same way
            // as in the not-thin branch.
            editor.setMode(4);               
            editor.clearSelection();                     
            editor.startFreehandTool(0, 0, 0, 0);
            Path resampledPath = path.resample(10.0F);
            path = new PenPath(resampledPath);
            PenStroke pen = new PenStroke(path);
            view.getDocument().addItem(pen);
            view.repaint();
            editor.setLastToken(pen);
            editor.clearClickPending();
            editor.setMode(0);                      
            view.getDragMotionListener().removePrimary(freehandTool);
            view.getSelectionMouseListener().removePrimary(this);
            editor.clearClickPending();
            return true;
        }


	}
