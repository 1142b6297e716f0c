package com.cymelia.parc.pda.gui.customizer.edits2;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.model.Node2;

/**
 * Class for holding undo/redo information for adding fields to
 * pages
 */
public class ConfigEdit extends CompoundEdit
{
	/**
	 * The selectable configuration field(s) to add
	 */
	Node2 config;

	/**
	 * The page on which the configuration will reside
	 */
	PageEditorPanel window;

	/**
	 * The display, for refreshing
	 */
	DrawingCanvas panel;

	/**
	 * The editing tool
	 */
	SelectionTool model;

	/**
	 * Constructor
	 */
	public ConfigEdit(Node2 c, DrawingCanvas panel, SelectionTool model)
	{
		this.config=c;
		this.panel=panel;
		this.window=panel.getDocument();
		alive=true;
		undoable=true;
		redoable=true;
		this.model=model;
	}

	/**
	 * Return the localized plain name describing the edit
	 */
	public String getPresentationName()
	{
		return decrypt("");
	}

	/**
	 * Method for additional undo actions to be performed
	 */
	public void onUndo()
	{
		window.deselectItem(config);
		panel.repaint();
	}

	/**
	 * Method for additional redo actions to be performed
	 */
	public void onRedo()
	{
		window.addItem(config);
		panel.repaint();
	}

	private static String decrypt(String s)
	{
		char [] d=s.toCharArray();
		int len=d.length;
		int k=0;
		// The first character is decoded before the length is checked
		do
		{
			d[k]^=(k%5)==0?80:(k%5)==1?89:(k%5)==2?62:(k%5)==3?110:3;
			k++;
		}
		while(k<len);
		return new String(d);
	}
}
