/*
 * Handles the preset and option menu items of the match customizer. Some commands switch
 * per-instance settings, and others call static methods on MatchCustomizer or MatchSearch. One
 * command applies a fixed preset. It selects several menu items and sends each one a synthetic
 * ActionEvent: two go back through this same handler, and the rest go to listeners held by the
 * customizer's MenuCustomizer.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.constraints.MatchSearch;
import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class PresetListener implements ActionListener {

    private PageEditorPanel frame;      // Link to current editor
    private MatchCustomizer settings;   // Link to customizer

    public PresetListener( PageEditorPanel theFrame , MatchCustomizer theSettings ) {
        frame = theFrame;
        settings = theSettings;
    }      

    public void actionPerformed (ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // flag stays false unless the source is a check-box item, so plain menu items can share
        // this listener without a cast failure; any flag-taking branch reached from such an item
        // receives false.
        boolean flag = false;
        Object source = evt.getSource();
        if ( source instanceof JCheckBoxMenuItem ) {
            flag = ((JCheckBoxMenuItem) source).isSelected();
        }
        if (cmd.equals( decode( "" ) )) {
            settings.setVerbose( flag );
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            // Debug mode is set through a static call on MatchSearch, not through the settings
            // instance held here.
            MatchSearch.setDebug( flag );
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            settings.setKeepLast( flag );
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            // setPairingOff and editMatchSettings are invoked on the MatchCustomizer class, not on
            // the settings field; editMatchSettings takes no flag at all.
            MatchCustomizer.setPairingOff( flag );
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            MatchCustomizer.editMatchSettings();
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            settings.setHighlightEnabled( flag );
            return;      
        }
        if (cmd.equals( decode( "" ) )) {
            // Select a fixed set of items and pass each through its listener
            MenuCustomizer cust = settings.customizer;
            // Each item is selected before its event is sent because the receiving handlers read
            // isSelected() from the event source; setSelected on a menu item does not itself fire
            // an ActionEvent, so the explicit dispatch is what applies each setting.
            cust.optionCheckA.setSelected( true );
            // The first two items re-enter this method, one nested call each; the order of the
            // five select-and-dispatch pairs is the order the settings are applied.
            actionPerformed( new ActionEvent( cust.optionCheckA, 0, decode( "" ) ) );
            cust.optionCheckD.setSelected( true );
            // settings.customizer is the same object already held in cust.
            actionPerformed( new ActionEvent( settings.customizer.optionCheckD, 0, decode( "" ) ) );
            cust.editRadioS.setSelected( true );
            // The remaining items go to the customizer's edit, layout and help listeners rather
            // than this one.
            cust.editListener.actionPerformed( new ActionEvent( cust.editRadioS, 0, decode( "" ) ) );
            cust.layoutItemBv.setSelected( true );
            cust.layoutListener.actionPerformed( new ActionEvent( cust.layoutItemBv, 0, decode( "" ) ) );
            cust.alignItemO.setSelected( true );
            cust.helpListener.actionPerformed( new ActionEvent( cust.alignItemO, 0, decode( "" ) ) );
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
                // Key chosen by index % 5, e.g. index 9 gives 9 % 5 = 4 and the default key 102.
                switch (index % 5) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 73;
                        break;
                    default:
                        key = 102;
                        break;
                }
    
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
    
            return new String( chars );
        }
        
}
