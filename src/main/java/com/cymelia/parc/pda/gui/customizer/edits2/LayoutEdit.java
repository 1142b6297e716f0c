package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.edit.SelectionTool;

/**
 * Class for tracking changes to the selection and the selected items
 */
public class LayoutEdit extends CompoundEdit
{
	/**
	 * Previous layout (list to be displayed)
	 */
	private DList previousItems;

	/**
	 * Previous set of items
	 */
	private DList previousTokens;

	/**
	 * The canvas
	 */
	DrawingCanvas panel;

	/**
	 * The editing model
	 */
	protected SelectionTool toolbarModel;

	/**
	 * The page on which the edit occured
	 */
	PageEditorPanel window;

	/**
	 * Constructor
	 */
	public LayoutEdit(DrawingCanvas panel, SelectionTool toolbarModel)
	{
		alive=true;
		undoable=true;
		redoable=true;
		this.panel=panel;
		this.window=panel.getDocument();
		this.toolbarModel=toolbarModel;
		this.previousItems=panel.getSelection();
		if(this.previousItems!=null)
			this.previousItems=(DList)this.previousItems.clone();
		this.previousTokens=window.getItems();
		if(this.previousTokens!=null)
			this.previousTokens=(DList)this.previousTokens.clone();
	}

	/**
	 * Return the localized plain name describing the edit
	 */
	public String getPresentationName()
	{
		return decrypt("");
	}

	/**
	 * Method for additional actions to be performed
	 */
	public void onUndo()
	{
		toolbarModel.setSelection(previousItems);
		window.selectItems(previousTokens,true);
		toolbarModel.hideMenu();
		if(panel.getSelection()!=null)
			toolbarModel.showMenu();
		panel.repaint();
	}

	/**
	 * Method for additional actions to be performed
	 */
	public void onRedo()
	{
		toolbarModel.setSelection(null);
		window.deselectItems(previousTokens,false);
		toolbarModel.hideMenu();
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
			d[k]^=(k%5)==0?55:(k%5)==1?51:(k%5)==2?61:(k%5)==3?22:65;
			k++;
		}
		while(k<len);
		return new String(d);
	}
}
