/*
 * Changes how a DrawingCanvas handles its selection when a mode button fires. One command clears
 * the current selection and starts the freehand tool in mode 8. Three other commands build a
 * SelectionHandleTool of kind 0, 1 or 2, and kind 1 also adds a SelectionRectangle around the
 * tool's bounding box to the canvas selection. Another command clears the selection bounds
 * instead. Otherwise the handle tool is prepended as primary to the canvas's selection mouse
 * listener.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the selection handling mode of a drawing canvas.
 */
public class ToolModeActionListener implements ActionListener {

    protected DrawingCanvas editor;

    protected SelectionTool panel;

    /**
     * Holds the handle tool built by the most recent matching command and persists across events.
     */
    protected SelectionHandleTool mode;

    protected BoundingBoxDelegate boundsDelegate;

    protected SelectionRectangle selection;

    public ToolModeActionListener(SelectionTool panel, DrawingCanvas editor) {
        this.editor = editor;
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
    	// Reads the shared flag once, so every branch of this event sees the same value.
    	boolean x = SelectionTool.guard;
    	String s = e.getActionCommand();
    	if (s.equalsIgnoreCase(decodeString(""))) {
    		PageEditorPanel document = editor.getDocument();
    		DList selection = editor.getSelection();
    		panel.clearSelection();
    		// The panel's selection is cleared first, then the document deselects the items the
    		// canvas held as selected.
    		document.deselectItems(selection, true);
    		panel.setMode(8);
    		panel.startFreehandTool(0, 0, 0, 0);
            return;
        } 
        // Each branch leaves the labelled block after building its tool unless the flag is set. In
        // that case later comparisons still run, and a later match replaces mode.
        modes: {
            if (s.equalsIgnoreCase(decodeString(""))) {
                mode = new SelectionHandleTool(panel, 0);
                if (!x) break modes;
            }
            if (s.equalsIgnoreCase(decodeString(""))) {
                mode = new SelectionHandleTool(panel, 1);
                boundsDelegate = panel.getBoundingBox();
                selection = new SelectionRectangle(boundsDelegate);
                mode.setSelection(selection);
                // The rectangle joins the canvas selection as a Node2, and the repaint makes it
                // visible at once.
                editor.addToSelection((Node2) selection);
                editor.repaint();
                if (!x) break modes;
            }
            if (s.equalsIgnoreCase(decodeString(""))) {
                mode = new SelectionHandleTool(panel, 2);
            }
        }
        if (s.equalsIgnoreCase(decodeString(""))) {
            editor.clearSelectionBounds();
            return;
	    }
		// Because mode is a field, a command matching no branch prepends whatever tool the last
		// matching event built.
		editor.getSelectionMouseListener().prependPrimary(mode);
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String in) {
        char[] s = in.toCharArray();
        int nchars = s.length;
        int key;
        int i = 0;
        int j = nchars > 1 ? 1 : 0;
        while (j == 0 || i < nchars) {
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 6;
            }
            s[i] = (char) (((int) s[i]) ^ key);
            ++i;
            j = 1;
        }

        return new String(s);
    }
}
