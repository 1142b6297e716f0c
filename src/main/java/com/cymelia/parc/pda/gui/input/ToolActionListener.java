/*
 * Turns tool menu commands of a document editor into mode changes of its canvas. A static table
 * built once at class load maps command strings to modes 1 to 6; one command is checked before the
 * table and resolves the current Bitmap model instead of changing the mode. Commands in neither
 * place change nothing.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Processes menu tool events from a document editor
 * frame.
 */
public class ToolActionListener implements ActionListener {
	private PageEditorPanel editor;

	/**
	 * Shared by all instances and filled by the static block, so a lookup is one hash access.
	 */
	private static Hashtable commandIds = new Hashtable();
	
	static { 
		commandIds.put(decode(""),
			new Integer(1));
		commandIds.put(decode(""),
			new Integer(2));
		commandIds.put(decode(""),
			new Integer(3));
		commandIds.put(decode(""),
			new Integer(4));
		commandIds.put(decode(""),
			new Integer(5));
		commandIds.put(decode(""),
			new Integer(6));
	}	

	/**
	 * Creates a new ToolActionListener for the given
	 * PageEditorPanel.
	 */
	public ToolActionListener(PageEditorPanel pe) {
		editor = pe;
	}
	
	/**
	 * Converts a number of recognized commands for
	 * the document editor into mode changes of its canvas.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Checked before the table, and it returns at once, so no mode is set for it.
		if (command.equals(decode(""))) {
			Node2 model = Bitmap
					.findCurrent();
			if (model != null) model.resolve();
			return;
		}
		// An unknown command gives null, leaving the canvas mode unchanged.
		Integer x = (Integer) commandIds.get(command);
		if (x != null) {
			editor.getCanvas().setOffsetX(x
					.intValue());
			if (CanvasMotionHandler.modeFlag == 0) return;
		}
        Logger.log(decode(""));
	}

    /**
     * XORs each character with one of five fixed keys chosen by its index modulo 5; applying it
     * twice gives back the input.
     */
    private static String decode(String s) {
        char[] value = s.toCharArray();
        char key;
        for (int i = 0, l = value.length; i < l; i += 1) {
            key = 0;
            switch (i % 5) {
            case 0:
                key = 'y';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'p';
                break;
            case 3:
                key = 'e';
                break;
            case 4:
                key = 'U';
                break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value);
    }
}
