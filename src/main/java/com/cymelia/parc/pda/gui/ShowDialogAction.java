/*
 * Hides a StyledTextDialog and clears its cancelled flag, so callers that read the flag after it
 * closes treat the input as accepted.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowDialogAction extends AbstractAction {
    
    public ShowDialogAction(StyledTextDialog dialog){
        this.dialog = dialog;
    }

    StyledTextDialog dialog;

    public void actionPerformed(ActionEvent e){
        dialog.setVisible(false);
        dialog.cancelled = false;
    }

}
