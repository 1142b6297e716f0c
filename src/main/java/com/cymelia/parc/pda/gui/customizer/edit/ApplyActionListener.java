/*
 * Listens for actions and, on each, asks the owning EditCustomizer's SelectionTool, reached
 * through getModel, to refresh all its items.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that applies the owning customizer's model.
 */
final class ApplyActionListener implements ActionListener {

    final EditCustomizer owner;

    ApplyActionListener(final EditCustomizer arg) {
        owner = arg;
	}

	public void actionPerformed(ActionEvent e) {
        EditCustomizer.getModel(owner).refreshAllItems();
	}
}
