package com.cymelia.parc.pda.gui.customizer.drawing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {

    final zzzzdCustomizer owner;

    ButtonActionListener(zzzzdCustomizer host) {

        owner = host;
    }

    public void actionPerformed(ActionEvent e) {

        zzzzdCustomizer.getController(owner).promptMode();
        zzzzdCustomizer.getController(owner).perform();
    }

}
