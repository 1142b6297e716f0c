/*
 * Routes plain menu commands to the customizer's image, model and notification operations. The
 * handler first checks whether the command counts as special and, if so, hands the whole event to
 * the customizer's generic performAction. Otherwise it compares the command with strings built by
 * the local decode helper, runs the first matching customizer call and returns.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CommandListener implements ActionListener {
    
        private PageEditorPanel frame;      // Link to current editor
        private MatchCustomizer settings;   // Link to Customizer
    
        public CommandListener( PageEditorPanel theFrame , MatchCustomizer theSettings ) {
            frame = theFrame;
            settings = theSettings;
        }      
    
            
        public void actionPerformed (ActionEvent evt) {
            String cmd = evt.getActionCommand();
        
            // Special labels are checked before anything else, so they go to performAction even if
            // they would also equal one of the named commands below.
            if (isSpecial( cmd )) {
                settings.performAction( evt );
                return;
            }
    
            // Each branch returns after its call, so one event triggers at most one customizer
            // call; an unmatched command does nothing.
            if ( cmd.equals( decode("") ) ) {
                // The image-opening branches differ only in their extra arguments: a step of 1
                // here, and the boolean passed to openImages and reloadImages.
                settings.openImagesWithStep( evt , 1 , false);
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.openImages( evt , false);
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.openImages( evt , true);
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.reloadImages( evt , true);
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.exportModel( evt );
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.importModel( evt );
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                settings.rebuildModel( evt );
                return;
            }
    
            if ( cmd.equals( decode("") ) ) {
                // The only call in this handler that is not given the event.
                settings.notifyCustomizer();
                return;
            }
        }
    
    
        // Check if this is a special action
        boolean isSpecial( String label ) {
            // True only when the first occurrence of the searched text begins at index 1, so
            // exactly one character comes before it; an occurrence at 0, a later first occurrence,
            // or none (-1) gives false.
            if (label.indexOf( "" ) == 1)
                return true;  
            return false;
        }
        
        // XOR each character with a repeating five-value key; the first character is always processed
        private static String decode(String string) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
    
            do {
                int key;
                // The key cycles with index % 5, e.g. index 6 gives 6 % 5 = 1 and key 54; each
                // character of the fresh array from toCharArray is XORed in place.
                switch (index % 5) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 12;
                        break;
                }
    
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
    
            return new String( chars );
        }
        
    }
