/*
 * Runs the wrapped action, then resizes the RichTextPane to its current text size at the pane's
 * existing scale. This way, any action that changes the text's extent is followed by a matching
 * pane size.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ResizingActionWrapper extends AbstractAction {

    public ResizingActionWrapper(RichTextPane _pane,Action _action){
        pane = _pane;
        wrapped = _action;
    }
    
    RichTextPane pane;
    Action wrapped;

    public void actionPerformed(ActionEvent e){
        wrapped.actionPerformed(e);
        Dimension size = pane.getTextSize();
        pane.setSizeScaled(size.width,size.height,pane.getScale());
    }

}
