/*
 * Handles toolbar events for the MatchCustomizer. Combo box commands parse the selected text into
 * a number for a controller setter, and button commands call a controller method directly. Each
 * event runs with a raised thread priority, which is restored in a finally block. Commands are
 * matched against decoded constants, with the first match winning.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import app.codec.ImageUtils;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ToolbarAction implements ActionListener {

    private PageEditorPanel panel;

    private MatchCustomizer controller;

    public ToolbarAction(PageEditorPanel panel, MatchCustomizer controller) {
        this.panel = panel;
        this.controller = controller;
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e) {
        this.panel.getCanvas().getSelection();
        // Keeps the previous priority so the finally block can put it back.
        int priority = PdaUtils.boostThreadPriority();
        String cmd = e.getActionCommand();
        // Early returns inside the try still pass through the finally block, so the priority is
        // restored on every exit path, including exceptions.
        try {
            if (cmd.equals(decodeString(""))) {
                // These branches assume the source is a JComboBox holding String items.
                String s = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // Two specific entries both map to a threshold of 0; any other text goes through
                // parseIntOrDefault.
                if (s.equals(decodeString("")) || s.equals(decodeString(""))) this.controller.setThreshold(0);
                else this.controller.setThreshold(ImageUtils.parseIntOrDefault(s));
            }
            else if (cmd.equals(decodeString(""))) {
                String s = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // Selecting this entry changes nothing and returns, with the priority still
                // restored by the finally block.
                if (s.equals(decodeString(""))) return;
                else this.controller.setGroupLimit(ImageUtils.parseIntOrDefault(s));
            }
            else if (cmd.equals(decodeString(""))) {
                String s = (String) ((JComboBox) e.getSource()).getSelectedItem();
                if (s.equals(decodeString(""))) return;
                else this.controller.rearrange(ImageUtils.parseIntOrDefault(s));
            }
            else if (cmd.equals(decodeString(""))) {
                String s = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // Only this combo box is checked for a null selected item before comparing.
                if (s == null || s.equals(decodeString(""))) return;
                else {
                    // The level number is taken from the text before the position indexOf returns.
                    int i = s.indexOf("");
                    // Only the prefix up to i is parsed, so any text after it does not affect the
                    // chosen level.
                    this.controller.selectLevel(ImageUtils.parseIntOrDefault(s.substring(0, i)));
                }
            }
            else if (cmd.equals(decodeString(""))) {
                String s = (String) ((JComboBox) e.getSource()).getSelectedItem();
                if (s.equals(decodeString(""))) return;
                else this.controller.setDefaultLimit(ImageUtils.parseIntOrDefault(s));
            }
            else if (cmd.equals(decodeString(""))) this.controller.rebuildGroup();
            else if (cmd.equals(decodeString(""))) this.controller.toggleMatchCaptions();
            else if (cmd.equals(decodeString(""))) this.controller.optimizeLevel();
            else if (cmd.equals(decodeString(""))) this.controller.groupFigures();
            else if (cmd.equals(decodeString(""))) this.controller.groupGraphs();
            else if (cmd.equals(decodeString(""))) this.controller.groupGroupings();
            else if (cmd.equals(decodeString(""))) this.controller.matchPages();
            else if (cmd.equals(decodeString(""))) this.controller.createPatterns();
            else if (cmd.equals(decodeString(""))) this.controller.applyPendingMatch();
            else if (cmd.equals(decodeString(""))) this.controller.reloadModel();
            else if (cmd.equals(decodeString(""))) this.controller.nextLevel();
            else if (cmd.equals(decodeString(""))) this.controller.previousLevel();
            else if (cmd.equals(decodeString(""))) this.controller.previousGroup();
            else if (cmd.equals(decodeString(""))) this.controller.refreshGroup();
            else if (cmd.equals(decodeString(""))) this.controller.nextGroup();
            else if (cmd.equals(decodeString(""))) this.controller.deleteGroup();
            else if (cmd.equals(decodeString(""))) this.controller.addGroup();
        }
        finally {
            // Runs after every branch, so the raised priority never outlives one event.
            PdaUtils.setThreadPriority(priority);
        }
    }

    /** XORs each character with a key chosen by its position modulo five. */
    private static String decodeString(String codedString) {
        char[] c = codedString.toCharArray();
        int i = c.length;
        int j = 0;
        do {
            char qchar = c[j];
            // Same five-position cycle as the menu listener, but with a different key table. A
            // constant encoded for one class therefore does not decode correctly with the other
            // class's keys. For example, 'A' (0x41) at index 2 becomes 0x41 ^ 0x2d = 0x6c.
            switch (j % 5) {
                case 0:
                    qchar = (char) ((int) qchar ^ 0x5c);
                    break;
                case 1:
                    qchar = (char) ((int) qchar ^ 0x73);
                    break;
                case 2:
                    qchar = (char) ((int) qchar ^ 0x2d);
                    break;
                case 3:
                    qchar = (char) ((int) qchar ^ 0x5e);
                    break;
                default:
                    qchar = (char) ((int) qchar ^ 0x4b);
            }
            c[j] = qchar;
            j++;
        } while (j < i);
        return new String(c);
    }
}
