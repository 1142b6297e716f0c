package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the selection of the items inside a rectangle dragged on the page.
 */
final class ApplyActionListener
    implements ActionListener
{
    final zzzztCustomizer customizer;
    
    ApplyActionListener(zzzztCustomizer customizer)
    {
        this.customizer = customizer;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        zzzztCustomizer.controllerOf(customizer).beginRegionSelection();
    }
}
