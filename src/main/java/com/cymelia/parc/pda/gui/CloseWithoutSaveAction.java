/*
 * Hides a TextInputDialog and sets its cancelled flag, so code that checks the flag after the
 * dialog closes discards the input.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseWithoutSaveAction extends AbstractAction {

    public CloseWithoutSaveAction(TextInputDialog _dialog){
        dialog = _dialog;
    }
    
    TextInputDialog dialog;

    public void actionPerformed(ActionEvent e){
        dialog.setVisible(false);
        dialog.cancelled = true;
    }

}
