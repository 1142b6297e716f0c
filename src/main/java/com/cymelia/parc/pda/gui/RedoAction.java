/*
 * Redo command for a RichTextPane. It starts disabled and redoes through the pane's undo manager.
 * After every attempt it refreshes its own enabled state and name, and asks the pane's
 * inputHandler to refresh as well.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class RedoAction extends AbstractAction {

    public RedoAction(RichTextPane _pane){
        super(decode(""));
        pane = _pane;
        setEnabled(false);
    }
    
    final RichTextPane pane;

    public void actionPerformed(ActionEvent e){
        try{
            // A CannotRedoException is logged rather than thrown, and both refreshes below still
            // run, so the controls resync even after a failed redo.
            pane.undoManager.redo();
        }catch(CannotRedoException ex){
            com.cymelia.parc.pda.util.Logger.log(decode("") + ex);
        }
        updateState();
        pane.inputHandler.updateState();
    }

    protected void updateState(){
        // The action is enabled only while the manager can redo. It then stores the manager's redo
        // presentation name; otherwise it is disabled and the stored value is reset.
        if(pane.undoManager.canRedo()){
            setEnabled(true);
            putValue(decode(""),pane.undoManager.getRedoPresentationName());
        }else{
            setEnabled(false);
            putValue(decode(""),decode(""));
        }
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s){
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int key;
            switch(i % 5){
                case 0: key = 126; break;
                case 1: key = 11; break;
                case 2: key = 99; break;
                case 3: key = 90; break;
                default: key = 85; break;
            }
            // Each position uses the key for i % 5; XOR reverses itself, so decode applied twice
            // gives back the input.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
