/*
 * Closes a RichTextPane editor while keeping its edits, as the confirming counterpart of
 * CancelAction. It re-enables panning, hides the pane, marks it modified, logs a message built at
 * run time by decode, and then reports true to the Adjustable listener.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConfirmAction extends AbstractAction {
    
    public ConfirmAction(RichTextPane _pane,Adjustable _listener){
        pane = _pane;
        listener = _listener;
    };

    RichTextPane pane;
    Adjustable listener;
    
    public void actionPerformed(ActionEvent e){
        pane.enablePan();
        pane.setVisible(false);
        pane.modified = true;
        // The log entry is written before the listener runs, so it is recorded even if apply
        // throws.
        com.cymelia.parc.pda.util.Logger.log(decode(""));
        listener.apply(pane,true);
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s){
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int key;
            switch(i % 5){
                case 0: key = 96; break;
                case 1: key = 17; break;
                case 2: key = 40; break;
                case 3: key = 98; break;
                default: key = 80; break;
            }
            // The key index is i % 5, so characters 0, 5 and 10 share one key. Because XOR undoes
            // itself, running decode twice returns the input. All keys are below 128, so only the
            // low seven bits of a character can change.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
        
};
