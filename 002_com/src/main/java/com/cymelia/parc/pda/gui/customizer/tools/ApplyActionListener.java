package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the selection of a region to zoom to.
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
