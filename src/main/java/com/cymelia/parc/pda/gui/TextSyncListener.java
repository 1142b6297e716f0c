package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextSyncListener implements ActionListener
	{
          final PageEditorPanel owner;


	TextSyncListener( PageEditorPanel owner)
		{
		super();

		this.owner = owner;
		}


	/**
	 * Updates both rulers and copies the row ruler's text to the corner button.
	 */
	public void actionPerformed( ActionEvent e)
		{
		owner.rowRuler.cycleUnit();
		owner.columnRuler.cycleUnit();
		PageEditorPanel.getCornerButtonOf(owner).setText( owner.rowRuler.getUnitLabel());
		}
	}
