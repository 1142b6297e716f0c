/*
 * Action listener that ignores its event and calls enterDrawMode on the controller returned by
 * zzzztCustomizer.controllerOf for its customizer.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DrawModeListener
    implements ActionListener
{
    final zzzztCustomizer customizer;
    
    DrawModeListener(zzzztCustomizer customizer)
    {
        this.customizer = customizer;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        zzzztCustomizer.controllerOf(customizer).enterDrawMode();
    }
}
