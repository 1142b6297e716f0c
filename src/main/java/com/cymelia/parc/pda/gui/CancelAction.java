/*
 * Closes a RichTextPane editor while discarding its edits. It re-enables panning, hides the pane,
 * clears its modified flag and then reports false to the Adjustable listener.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    
    public CancelAction(RichTextPane _pane,Adjustable _listener){
        pane = _pane;
        listener = _listener;
    };

    RichTextPane pane;
    Adjustable listener;
    
    public void actionPerformed(ActionEvent e){
        pane.enablePan();
        pane.setVisible(false);
        pane.modified = false;
        listener.apply(pane,false);
    }
        
};
