/*
 * Applies radio-button menu choices to the customizer's matching mode and key settings. The
 * handler reads the selection of the radio item that fired the event, then compares the action
 * command with strings built by the local decode helper. It passes the selection, and for key
 * commands a key string, to the first matching customizer method. A command that matches nothing
 * is written to the Logger.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

public class RadioCommandListener implements ActionListener {

    private PageEditorPanel frame;      // Link to current editor
    private MatchCustomizer settings;   // Link to customizer

    public RadioCommandListener( PageEditorPanel theFrame , MatchCustomizer theSettings ) {
        frame = theFrame;
        settings = theSettings;
    }      

        
    public void actionPerformed (ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // The source must be a JRadioButtonMenuItem or the cast throws; the selection is passed as
        // it stands, so an event from a deselected item passes false.
        boolean flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();

        if (cmd.equals( decode("") )) {
            settings.useGroupedLimitMatching( flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useDefaultMatching( flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useSingleMatching( flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useLimitedMatching( flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            // This branch passes the command string itself as the key, whereas the match and
            // figure key branches each pass a separately decoded string.
            settings.useGroupKey( cmd, flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            // Two commands feed useMatchKey and two feed useFigureKey, each with its own key
            // string and the item's selection.
            settings.useMatchKey( decode("") , flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useMatchKey( decode("") , flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useFigureKey( decode("") , flag );
            return;      
        }
        if (cmd.equals( decode("") )) {
            settings.useFigureKey( decode("") , flag );
            return;      
        }

        // Unrecognized option
        Logger.log(decode("")+cmd);
    }
    
        // XOR each character with a repeating five-value key; the first character is always processed
        private static String decode(String string) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
    
            do {
                int key;
                // Key chosen by index % 5, e.g. index 8 gives 8 % 5 = 3 and key 55; XORing with
                // the same sequence again restores the input.
                switch (index % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 74;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 19;
                        break;
                }
    
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
    
            return new String( chars );
        }
        
}
