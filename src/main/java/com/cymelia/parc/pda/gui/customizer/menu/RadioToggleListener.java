/*
 * Applies grouping-mode and match-side menu choices to the customizer. The action command is
 * compared with strings built by the local decode helper. The first match reads the source item's
 * selection and passes it to one customizer setter. Seven branches choose grouping modes, one
 * toggles single grouping from a check-box item, and two set the left and right match sides.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class RadioToggleListener implements ActionListener{
    
        private PageEditorPanel frame;      // Link to current editor
        private MatchCustomizer settings;   // Link to customizer
    
        public RadioToggleListener( PageEditorPanel theFrame , MatchCustomizer theSettings ) {
            frame = theFrame;
            settings = theSettings;
        }      
    
            
        public void actionPerformed (ActionEvent evt) {
            String cmd = evt.getActionCommand();
            // flag is assigned only inside a matching branch, so the source is cast only after its
            // command is recognised; a command that matches nothing casts nothing and has no
            // effect.
            boolean flag;       // Used to enable or disable an item
    
            // Each grouping branch passes the item's selection to its own setter, so a radio item
            // losing its selection also reports false to that setter.
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useDefaultGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useClusterGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useFeatureGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useKGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useDistanceGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useSingleGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.useWholeGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                // This branch alone expects a JCheckBoxMenuItem; a radio item sending this command
                // would throw ClassCastException.
                flag = ((JCheckBoxMenuItem) evt.getSource()).isSelected();
                settings.setSingleGrouping( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                // The left and right sides are separate commands, each setting only its own side
                // from the item's selection.
                settings.setMatchLeft( flag );
                return;
            }
            if (cmd.equals( decode("") )) {
                flag = ((JRadioButtonMenuItem) evt.getSource()).isSelected();
                settings.setMatchRight( flag );
                return;
            }
    
        }
        
        // XOR each character with a repeating five-value key; the first character is always processed
        private static String decode(String string) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
    
            do {
                int key;
                // Key chosen by index % 5, e.g. index 5 gives 5 % 5 = 0 and key 102 again; each
                // character of the fresh array is XORed in place.
                switch (index % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 68;
                        break;
                }
    
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
    
            return new String( chars );
        }
        
    
    }
