/*
 * Routes an action event to openRemoteTrack on the object that zzzztCustomizer.controllerOf
 * returns for the stored customizer; the event itself is not read.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes all items of the document.
 */
final class ResetActionListener
    implements ActionListener
{
    final zzzztCustomizer customizer;
    
    ResetActionListener(zzzztCustomizer customizer)
    {
        this.customizer = customizer;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        zzzztCustomizer.controllerOf(customizer).openRemoteTrack();
    }
}
