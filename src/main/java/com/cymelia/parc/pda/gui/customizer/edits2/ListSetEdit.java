package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

/**
 * Class for changes that set a new selection
 */
public class ListSetEdit extends CompoundEdit
{
	/**
	 * Previous list of items
	 */
	private DList items;

	/**
	 * The canvas
	 */
	DrawingCanvas panel;

	/**
	 * The editing model
	 */
	protected SelectionTool model;

	/**
	 * Constructor
	 */
	public ListSetEdit(DrawingCanvas panel, DList items, SelectionTool model)
	{
		alive=true;
		undoable=true;
		redoable=true;
		this.items=items;
		this.panel=panel;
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
		model.setSelection(items);
		model.hideMenu();
		if(panel.getSelection()!=null)
			model.showMenu();
		panel.repaint();
	}

	/**
	 * Method for additional redo actions to be performed
	 */
	public void onRedo()
	{
		model.clearSelection();
		model.hideMenu();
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
			d[k]^=(k%5)==0?122:(k%5)==1?106:(k%5)==2?66:(k%5)==3?62:118;
			k++;
		}
		while(k<len);
		return new String(d);
	}
}
