/*
 * Undo command for a TextInputDialog's undo manager. A failed undo is logged rather than thrown,
 * and after every attempt the action refreshes itself and the dialog's editHandler. It has no
 * constructor of its own, so owner must be assigned before it fires.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

class UndoMenuAction extends AbstractAction {
  
    TextInputDialog owner;
  
    public void actionPerformed(ActionEvent e){
        try{
            owner.undoManager.undo();
        }catch(CannotUndoException ex){
            com.cymelia.parc.pda.util.Logger.log(decode("") + ex);
        }
        updateState();
        owner.editHandler.updateState();
    }

    protected void updateState(){
        // Keeps the enabled state and the stored presentation name in step with canUndo, so a
        // bound menu item names the edit that would be undone or is disabled.
        if(owner.undoManager.canUndo()){
            setEnabled(true);
            putValue(decode(""),owner.undoManager.getUndoPresentationName());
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
                case 0: key = 81; break;
                case 1: key = 51; break;
                case 2: key = 24; break;
                case 3: key = 76; break;
                default: key = 58; break;
            }
            // The key index repeats every five characters; because XOR undoes itself, decode
            // applied twice restores the text.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
