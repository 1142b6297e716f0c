/*
 * Button handler that, on each action event, calls segmentBitmaps on the model it gets from the
 * owning EditCustomizer.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	final class RedoActionListener implements ActionListener
	{
		final EditCustomizer owner;

		RedoActionListener(EditCustomizer owner_)
		{
			owner = owner_;
		}

		public void actionPerformed(ActionEvent e)
		{
			EditCustomizer.getModel(owner).segmentBitmaps();
		}

	}
