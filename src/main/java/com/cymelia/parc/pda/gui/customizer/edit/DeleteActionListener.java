/*
 * On an action event, removes the clear button from the canvas, repaints, and passes the button's
 * last location to the owning tool's onDragMove.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	final class DeleteActionListener implements ActionListener
	{
		final SelectionTool owner;

		DeleteActionListener(SelectionTool owner_)
		{
			owner = owner_;
		}

		public void actionPerformed(ActionEvent e)
		{
			owner.canvas.remove(owner.clearButton);

			owner.canvas.repaint();
			owner.onDragMove(
				owner.clearButton.getLocation().x,
				owner.clearButton.getLocation().y);
		}

	}
