/*
 * Turns menu actions into settings on a MatchCustomizer. Each action command is compared with a
 * fixed list of decoded names, and the first match sets one option. For a checkbox item, the
 * option gets the item's new selected state. Three of the commands select a bitmap mode of 0, 1 or
 * 2 instead. Any command that matches nothing is written to the Logger.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class GridMenuListener implements ActionListener {
    private PageEditorPanel host;
    private MatchCustomizer state;

    public GridMenuListener(PageEditorPanel host, MatchCustomizer state) {
        this.host = host;
        this.state = state;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Stays false for any source that is not a JCheckBoxMenuItem, so toggles fired from plain
        // items always switch the option off.
        boolean flag = false;

        // isSelected already reflects the click, because Swing toggles the checkbox before it
        // notifies action listeners.
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            flag = ((JCheckBoxMenuItem) e.getSource()).isSelected();
        }

        // Tests run top to bottom and stop at the first match, so if two decoded names were equal,
        // only the earlier branch could ever fire.
        if (command.equals(decodeString(""))) {
            state.setColor(flag);
        } else if (command.equals(decodeString(""))) {
            state.setInflate(flag);
        } else if (command.equals(decodeString(""))) {
            state.setNoGrid(flag);
        } else if (command.equals(decodeString(""))) {
            state.setRound(flag);
        } else if (command.equals(decodeString(""))) {
            state.setSquare(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFillColor(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFrame(flag);
        } else if (command.equals(decodeString(""))) {
            state.setOutline(flag);
        } else if (command.equals(decodeString(""))) {
            state.setDrawBoxes(flag);
        } else if (command.equals(decodeString(""))) {
            state.setHighlightInteriors(flag);
        } else if (command.equals(decodeString(""))) {
            state.setLines(flag);
        } else if (command.equals(decodeString(""))) {
            state.setHighlightDoors(flag);
        } else if (command.equals(decodeString(""))) {
            state.setVertices(flag);
        } else if (command.equals(decodeString(""))) {
            state.setGaps(flag);
        } else if (command.equals(decodeString(""))) {
            // These three branches ignore flag and pick a fixed bitmap mode, so they work from
            // plain menu items as well as from checkboxes.
            state.setBitmapMode(0);
        } else if (command.equals(decodeString(""))) {
            state.setBitmapMode(1);
        } else if (command.equals(decodeString(""))) {
            state.setBitmapMode(2);
        } else {
            // The unknown command is appended after a decoded prefix, so the log line names the
            // exact string that no branch accepted.
            Logger.log(new StringBuffer(decodeString("")).append(command).toString());
        }
    }
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        String retVal;
        char x;

        int length = chars.length;
        int limiter;
        int index = 0;
        int i = index;
        // XOR each character with a key that cycles every five characters
        do {
            switch(i%5) {
                case 0: limiter = 40;
                    break;
                case 1: limiter = 39;
                    break;
                case 2: limiter = 42;
                    break;
                case 3: limiter = 57;
                    break;
                default: limiter = 80;
                    break;
            }
            x =(char)(chars[i] ^ limiter);
            chars[i] = x;
            i = ++index;
        } while (index < length);
        retVal = new String(chars);
        return retVal;
    }
}
