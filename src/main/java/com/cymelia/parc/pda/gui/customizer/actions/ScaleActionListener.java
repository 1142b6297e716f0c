/*
 * Turns action events from the page editor's controls into zoom, repaint, fit-to-items, clear and
 * canvas-offset calls on one page editor panel, picking the operation by the event's action
 * command.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ScaleActionListener implements ActionListener
{
    /**
     * Panel that every branch acts on; set once in the constructor.
     */
    private PageEditorPanel customizer;

    public ScaleActionListener(PageEditorPanel panel)
    {
        super();
        this.customizer = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("")) {
            // The cast assumes the event source is a JComboBox whose selected item is a String.
            String s = (String)((JComboBox)e.getSource()).getSelectedItem();
            float scale;
            Float tempscale = null;
            try {
            	// Text such as "1.5" becomes 1.5f and is passed to zoomBy; text that is not a
            	// number is logged and the method returns without zooming.
            	tempscale = new Float(s);
            } catch(NumberFormatException n) {
            	com.cymelia.parc.pda.util.Logger.log(""+s);
            	return;
            }
            scale = (float)tempscale.floatValue();
            this.customizer.zoomBy(scale);
        }
        else if (e.getActionCommand().equals("")) {
            this.customizer.repaint();
        }
        else if (e.getActionCommand().equals("")) {
            // Fits the view to the panel's current items.
            this.customizer.zoomToFit(this.customizer.getItems());
        }
        else if (e.getActionCommand().equals("")) {
            this.customizer.clearAll();
        }
        else if(e.getActionCommand().equals("")) {
        	this.customizer.getCanvas().setOffsetX(7);
        }
    }
}
