/*
 * Listener that, on any action event, calls eraseSelection on the model that
 * EditCustomizer.getModel returns for the owning customizer.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that resets the owning customizer's model.
 */
final class ResetActionListener implements ActionListener {

    final EditCustomizer owner;

    ResetActionListener(final EditCustomizer arg) {
        owner = arg;
	}

	public void actionPerformed(ActionEvent e) {
        EditCustomizer.getModel(owner).eraseSelection();
	}
}
