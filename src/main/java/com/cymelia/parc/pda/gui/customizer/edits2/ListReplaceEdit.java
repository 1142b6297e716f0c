package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;
import com.cymelia.parc.pda.util.Logger;

/**
 * Class for edits that replace the selected list of items
 */
public class ListReplaceEdit extends CompoundEdit
{
	/**
	 * Selection restored on undo
	 */
	private DList newItems;

	/**
	 * Selection at construction, restored on redo
	 */
	private DList oldItems;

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
	public ListReplaceEdit(DrawingCanvas panel, DList newItems, SelectionTool model)
	{
		alive=true;
		undoable=true;
		redoable=true;
		this.newItems=newItems;
		this.oldItems=panel.getSelection();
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
		model.setSelection(newItems);
		model.hideMenu();
		if(panel.getSelection()!=null)
			model.showMenu();
		panel.repaint();
		Logger.log(decrypt(""));
	}

	/**
	 * Method for additional redo actions to be performed
	 */
	public void onRedo()
	{
		model.setSelection(oldItems);
		model.hideMenu();
		if(panel.getSelection()!=null)
			model.showMenu();
		panel.repaint();
	}

	/**
	 * Indicate whether the edit involves a structural change
	 * to the model
	 */
	public boolean isStructural()
	{
		return true;
	}

	private static String decrypt(String s)
	{
		char [] d=s.toCharArray();
		int len=d.length;
		int k=0;
		// The first character is decoded before the length is checked
		do
		{
			d[k]^=(k%5)==0?84:(k%5)==1?65:(k%5)==2?74:(k%5)==3?14:125;
			k++;
		}
		while(k<len);
		return new String(d);
	}
}
