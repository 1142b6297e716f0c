/*
 * Dispatches choices from a popup menu by each item's position in it and, for the handle items,
 * installs a one-shot mouse handler. Item 0 captures and deselects the selection, then dispatches
 * tool mode 8. Item 4 drops the view's selection bounds. Items 1 to 3 prepend a HandleTool whose
 * mode is the index minus one. On drag the HandleTool sets canvas mode 5 plus its mode and, if the
 * press lands on the selection, hooks a ResizeTool into the drag motion listener; on a miss it
 * hands itself to the canvas and goes inactive. On move while still active it unhooks itself and
 * its ResizeTool and shows the menu again.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Serves the selection's popup menu. Its items, in order: delete the selection; rotate, resize
 * or zoom the selection with the next drag; forget the computed selection bounds.
 */
public class ToolSelectionListener implements ActionListener
{
    protected SelectionTool canvas;
    protected DrawingCanvas view;

    public ToolSelectionListener(SelectionTool canvas, DrawingCanvas view)
    {
        this.canvas = canvas;
        this.view = view;
    }

    public void actionPerformed(ActionEvent e)
    {
        JMenuItem item = (JMenuItem)e.getSource();
        // The position counts every child of the popup, separators included, so adding or
        // reordering menu components shifts which action each item triggers.
        int index = ((JPopupMenu)item.getParent()).getComponentIndex(item);
        if (index == 0)
        {
            DList selection = view.getSelection();
            // The selection list is fetched and captured before the document deselects it.
            canvas.captureSelection();
            view.getDocument().deselectItems(selection, true);
            canvas.setMode(8);
            canvas.dispatchTool(0, 0, 0, 0);
            return;
        }
        if (index == 4)
        {
            view.clearSelectionBounds();
            return;
        }
        // 1 rotates, 2 resizes, 3 zooms: the modes of ResizeTool
        HandleTool handle = new HandleTool(index - 1);
        // Index 2 gives handle mode 1, the only mode whose drag test uses a rectangle, so the
        // rectangle is built here from the canvas bounding box and shown in the view.
        if (index == 2)
        {
            handle.selection = new SelectionRectangle(canvas.getBoundingBox());
            view.addToSelection(handle.selection);
            view.repaint();
        }
        view.getSelectionMouseListener().prependPrimary(handle);
    }

    /**
     * Starts a ResizeTool when the press hits the selection, and removes itself on release.
     */
    class HandleTool extends MouseHandler
    {
        int mode;
        SelectionRectangle selection;
        ResizeTool resizeTool = null;
        /**
         * Cleared on a missed drag so that handleMove returns false and skips its cleanup.
         */
        boolean active = true;

        HandleTool(int mode)
        {
            this.mode = mode;
        }

        public boolean handleDrag(MouseEvent e)
        {
            // Handle modes 0, 1 and 2 become canvas modes 5, 6 and 7.
            canvas.setMode(5 + mode);
            float scale = canvas.getScale();
            // Mouse coordinates are divided by the scale to get document units: x 300 at scale 1.5
            // gives 200.
            int docX = (int)(e.getX() / scale);
            int docY = (int)(e.getY() / scale);
            if (mode == 1)
            {
                if (selection.measure(docX, docY) < view.getMaxZoom())
                {
                    view.setLastX(docX);
                    view.setLastY(docY);
                    resizeTool = new ResizeTool(canvas, mode);
                    view.getDragMotionListener().addPrimary(resizeTool);
                    resizeTool.beginResize(selection);
                    return true;
                }
            }
            else if (view.getSelection() != null && view.getSelection().contains(
                         view.getDocument().findItemAt(e.getX(), e.getY(), view.getMaxZoom())))
            {
                view.setLastX(e.getX());
                view.setLastY(e.getY());
                view.setLastPoint(((BoundingBoxDelegate)view.getSelectionBounds()).getCurrentPoint());
                resizeTool = new ResizeTool(canvas, mode);
                view.getDragMotionListener().addPrimary(resizeTool);
                return true;
            }
            // missed: leave it to the selection tool to remove this handler
            canvas.addListener(this);
            if (selection != null)
            {
                view.removeFromSelection(selection);
                view.repaint();
            }
            active = false;
            return false;
        }

        public boolean handleMove(MouseEvent e)
        {
            if (active)
            {
                if (selection != null)
                {
                    view.removeFromSelection(selection);
                }
                view.getSelectionMouseListener().removePrimary(this);
                view.getDragMotionListener().removePrimary(resizeTool);
                canvas.showMenu();
            }
            return active;
        }
    }
}
