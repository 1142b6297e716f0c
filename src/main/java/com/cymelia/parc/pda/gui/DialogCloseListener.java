/*
 * Closes a TextInputDialog according to the event's action command. One command hides the dialog
 * as cancelled and another hides it as accepted. Any other command leaves the dialog visible and
 * its flag unchanged. Both commands to match are produced at run time by decode.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {

    public DialogCloseListener(TextInputDialog _dialog){
        dialog = _dialog;
    }

    private TextInputDialog dialog;
    
    public void actionPerformed(ActionEvent e){
        String command = e.getActionCommand();
        // equals is called on the command itself, so the event must carry a non-null action
        // command. The checks run in order, so the cancel branch is tested first.
        if(command.equals(decode(""))){
            dialog.setVisible(false);
            dialog.cancelled = true;
        }else if(command.equals(decode(""))){
            dialog.setVisible(false);
            dialog.cancelled = false;
        };
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s){
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int key;
            switch(i % 5){
                case 0: key = 83; break;
                case 1: key = 9; break;
                case 2: key = 73; break;
                case 3: key = 55; break;
                default: key = 53; break;
            }
            // Each position uses the key for i % 5; because XOR reverses itself, applying decode
            // twice returns the input unchanged.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
