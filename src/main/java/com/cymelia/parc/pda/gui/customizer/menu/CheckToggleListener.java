/*
 * Turns check-box menu clicks into calls on the matching customizer's default-option setters.
 * Swing calls actionPerformed with the clicked item as the event source. The handler reads that
 * item's selection state, then compares the action command with strings built by the local decode
 * helper. The selection is passed to the setter of the first command that matches.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class CheckToggleListener implements ActionListener {

    private PageEditorPanel frame;      // Link to current editor
    private MatchCustomizer settings;   // Link to current customizer

    public CheckToggleListener( PageEditorPanel theFrame , MatchCustomizer theSettings ) {
        frame = theFrame;
        settings = theSettings;
    }
        
    public void actionPerformed (ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // The cast requires the event source to be a JCheckBoxMenuItem; any other source throws
        // ClassCastException here, before any command is compared.
        boolean flag = ((JCheckBoxMenuItem) evt.getSource()).isSelected();

        // Commands are tested in order and each branch returns after its setter, so at most one
        // setter runs per event; a command that equals none falls off the end and changes nothing.
        if (cmd.equals( decode("") )) {
            settings.setDefaultScale( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultRotation( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultArea( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultAspect( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultTranslation( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultOrder( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultTopology( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultLabels( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultEdges( flag );
            return;
        }
        if (cmd.equals( decode("") )) {
            settings.setDefaultTypes( flag );
            return;
        }
    }
    
        // XOR each character with a repeating five-value key; the first character is always processed
        private static String decode(String string) {
            // toCharArray gives a fresh array, so the caller's string is not modified; the new
            // String is built from the altered copy.
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
    
            do {
                int key;
                // The key repeats every five characters, e.g. index 7 gives 7 % 5 = 2 and uses the
                // third value, 104; because XOR undoes itself, running the same key sequence twice
                // returns the input.
                switch (index % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 94;
                        break;
                }
    
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
    
            return new String( chars );
        }
        
    }
