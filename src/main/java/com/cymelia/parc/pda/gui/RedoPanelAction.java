/*
 * Redo command for a StyledTextDialog. It starts disabled under a name produced by decode and
 * redoes through the dialog's undo manager. It logs a CannotRedoException instead of throwing,
 * then refreshes both itself and the dialog's undoAction, because a redo changes what can be
 * undone.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class RedoPanelAction extends AbstractAction {

    public RedoPanelAction(StyledTextDialog _dialog){
        super(decode(""));
        dialog = _dialog;
        setEnabled(false);
    }
    
    final StyledTextDialog dialog;

    public void actionPerformed(ActionEvent e){
        try{
            dialog.undoManager.redo();
        }catch(CannotRedoException ex){
            com.cymelia.parc.pda.util.Logger.log(decode("") + ex);
        }
        updateState();
        dialog.undoAction.updateState();
    }

    protected void updateState(){
        // While a redo is possible, the action is enabled and takes the manager's redo
        // presentation name; otherwise it is disabled and the value is reset.
        if(dialog.undoManager.canRedo()){
            setEnabled(true);
            putValue(decode(""),dialog.undoManager.getRedoPresentationName());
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
                case 0: key = 66; break;
                case 1: key = 125; break;
                case 2: key = 59; break;
                case 3: key = 96; break;
                default: key = 102; break;
            }
            // The key for character i is chosen by i % 5, so characters 2 and 7 share a key; XOR
            // makes decode its own inverse.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

}
