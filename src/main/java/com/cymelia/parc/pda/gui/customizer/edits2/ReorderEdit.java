package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

/**
 * Class for changes to the position of items within the underlying set
 */
public class ReorderEdit extends CompoundEdit
{
	/**
	 * The canvas
	 */
	DrawingCanvas panel;

	/**
	 * The editing model
	 */
	SelectionTool model;

	/**
	 * The saved state of the token list, before the reorder
	 */
	DList undoTokens;

	/**
	 * The state of the token list restored on redo
	 */
	DList redoTokens;

	/**
	 * The saved state of the layout list, before the reorder
	 */
	DList undoLayout;

	/**
	 * The state of the layout list restored on redo
	 */
	DList redoLayout;

	/**
	 * The reorder action which is in progress
	 */
	DList pending;

	/**
	 * Constructor
	 */
	public ReorderEdit(DrawingCanvas panel, SelectionTool model, DList previousLayout, DList previousTokens)
	{
		alive=true;
		undoable=true;
		redoable=true;
		this.panel=panel;
		this.model=model;
		this.undoTokens=previousTokens;
		this.undoLayout=previousLayout;
	}

	/**
	 * Set restored lists
	 */
	public void setRedoLists(DList redoLayout, DList redoTokens)
	{
		this.redoTokens=redoTokens;
		this.redoLayout=redoLayout;
	}

	/**
	 * Set an already initialized edit to pending (i.e. provisional)
	 */
	public void setPending(DList just)
	{
		pending=just;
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
		model.setSelection(undoLayout);
		panel.getDocument().replaceItems(undoTokens);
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
		model.setSelection(redoLayout);
		panel.getDocument().replaceItems(redoTokens);
		model.hideMenu();
		if(panel.getSelection()!=null)
			model.showMenu();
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
			d[k]^=(k%5)==0?26:(k%5)==1?2:(k%5)==2?105:(k%5)==3?9:37;
			k++;
		}
		while(k<len);
		return new String(d);
	}
}
