/*
 * Deletes the current selection on each action, reaching the controller through the static
 * zzzztCustomizer.controllerOf lookup on the customizer it was given.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected items from the document.
 */
final class CloseActionListener
    implements ActionListener
{
    final zzzztCustomizer customizer;
    
    CloseActionListener(zzzztCustomizer customizer)
    {
        this.customizer = customizer;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        zzzztCustomizer.controllerOf(customizer).deleteSelection();
    }
}
