package com.cymelia.parc.pda.gui.customizer.edits2;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

import javax.swing.undo.UndoableEdit;

/**
 * List of edits which constitute a single editing session
 */
public abstract class CompoundEdit implements UndoableEdit
{
	/**
	 * Queue of actions contained
	 * @link aggregation
	 * @associates <{UndoAction}>
	 */
	protected DList edits;

	/**
	 * Indicates whether the edit is still alive
	 */ 
	protected boolean alive;

	/**
	 * Indicates whether the edit can be undone
	 */
	protected boolean undoable;

	/**
	 * Indicates whether the edit can be redone
	 */
	protected boolean redoable;

	/**
	 * Defines direction for executing subactions
	 */
	public static boolean reversed=false;

	/**
	 * Constructor
	 */
	public CompoundEdit()
	{
		 edits=new DList();
		 alive=true;
		 undoable=false;
		 redoable=false;
	}

	/**
	 * Add sub-edit to list
	 * @param a the action to add
	 * @return whether or not the add was successful
	 */
	public boolean addAction(UndoAction a)
	{
		edits.add(a);
		return true;
	}

	/**
	 * Method to satisfy Swing API
	 * @return false
	 */
	public boolean addEdit(UndoableEdit anEdit)
	{
		return false;
	}

	/**
	 * Return whether the edit can be redone
	 * @return true if the edit can be redone, false otherwise
	 */
	public boolean canRedo()
	{
		return redoable;
	}

	/**
	 * Return whether the edit can be undone
	 * @return true if the edit can be undone, false otherwise
	 */
	public boolean canUndo()
	{
		return undoable;
	}

	/**
	 * Terminate
	 */
	public void die()
	{
		alive=false;
	}

	/**
	 * Return the localized plain name describing the edit
	 */
	public abstract String getPresentationName();

	/**
	 *Return the localized plain name describing the edit
	 * when it is undone
	 */
	public String getUndoPresentationName()
	{
		return getPresentationName();
	}

	/**
	 * Return the localized plain name describing the edit
	 * when it is redone
	 */
	public String getRedoPresentationName()
	{
		return getPresentationName();
	}

	/**
	 * Return whether the edit has a significant effect
	 * @return true
	 */
	public boolean isSignificant()
	{
		return true;
	}

	/**
	 * Redo the edit
	 */
	public final void redo()
	{
		if (edits.size()>0)
		{
			Enumeration e=this.edits.elements();
			// When reversed, the first element is taken without checking for more
			boolean check=!reversed;
			while(!check||e.hasMoreElements())
			{
				UndoAction a=(UndoAction)e.nextElement();
				a.reapply();
				check=true;
			}
		}
		onRedo();
	}

	/**
	 * Undo the edit
	 */
	public final void undo()
	{
		if (edits.size()>0)
		{
			Enumeration e=this.edits.elements();
			// When reversed, the first element is taken without checking for more
			boolean check=!reversed;
			while(!check||e.hasMoreElements())
			{
				UndoAction a=(UndoAction)e.nextElement();
				a.revert();
				check=true;
			}
		}
		onUndo();
	}

	/**
	 * Method for additional undo actions to be performed
	 */
	public abstract void onUndo();

	/**
	 * Method for additional redo actions to be performed
	 */
	public abstract void onRedo();

	/**
	 * Method to satisfy Swing API
	 */
	public boolean replaceEdit(UndoableEdit anEdit)
	{
		return false;
	}

	/**
	 * Indicate whether the edit involves a structural change
	 * to the model
	 */
	public boolean isStructural()
	{
		return false;
	}

}
