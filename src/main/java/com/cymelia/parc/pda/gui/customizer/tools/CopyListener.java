/*
 * Action listener that calls copySelection on the controller obtained through
 * zzzztCustomizer.controllerOf for its customizer; the event is not read.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyListener
    implements ActionListener
{
    final zzzztCustomizer customizer;
    
    CopyListener(zzzztCustomizer customizer)
    {
        this.customizer = customizer;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        zzzztCustomizer.controllerOf(customizer).copySelection();
    }
}
