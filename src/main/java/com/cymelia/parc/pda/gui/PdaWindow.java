/*
 * Declares what a window in this GUI provides: title, status and message text, size and window
 * state, modality, and access to its PageEditorPanel model and current selection. The default
 * prepareMenus sets redo from the canvas selection.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;

import java.awt.Dimension;

public interface PdaWindow
{
	public PdaWindow copy();
	public void setTitle(String newTitle);
	public void setStatus(String status);
	public void close();
	public void pack2();
	public PageEditorPanel getModel();
	public void setActive(boolean b);
	public void setRedoEnabled(boolean res);
	public void setMessage(String text);
	public SList getSelection();
	public void setSize(Dimension d);
	public void setModal(boolean modal);
	public void setTracingEnabled(boolean onTop);
	public void setDecorated(boolean decorated);
	public void setMaximized(boolean maximized);
	public void setMinimized(boolean minimized);

	/**
	 * Brings the items that depend on the selection up to date before a
	 * menu is shown.
	 */
	public default void prepareMenus() {
		// Redo is enabled exactly when the model's canvas reports a non-null selection.
		setRedoEnabled(getModel().getCanvas().getSelection() != null);
	}
}
