/*
 * Redo command for a TextInputDialog's undo manager. A failed redo is logged, and after every
 * attempt the action refreshes itself and the dialog's editListener. It has no constructor of its
 * own, so owner must be assigned before it fires. It starts enabled, as AbstractAction does, until
 * updateState first runs.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class RedoMenuAction extends AbstractAction {

    TextInputDialog owner;
    
    public void actionPerformed(ActionEvent e){
        try{
            owner.undoManager.redo();
        }catch(CannotRedoException ex){
            com.cymelia.parc.pda.util.Logger.log(decode("") + ex);
        }
        updateState();
        owner.editListener.updateState();
    }

    protected void updateState(){
        // Keeps the enabled state and the stored presentation name in step with canRedo, so a
        // bound menu item shows what would be redone.
        if(owner.undoManager.canRedo()){
            setEnabled(true);
            putValue(decode(""),owner.undoManager.getRedoPresentationName());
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
                case 0: key = 68; break;
                case 1: key = 9; break;
                case 2: key = 72; break;
                case 3: key = 65; break;
                default: key = 61; break;
            }
            // The key index repeats every five characters; applying decode twice restores the
            // original text.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
