/*
 * Sets the erase mode of a SelectionTool from a button's action command. A command that matches
 * the decoded label, ignoring case, sets mode 0 and returns unless SelectionTool.guard is set.
 * Every other command sets mode 1.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the erase mode of the selection tool.
 */
public class ModeActionListener implements ActionListener {

    private SelectionTool panel;

    public ModeActionListener(SelectionTool panel) {
	    this.panel = panel;
    }
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase(decodeString(""))) {
            panel.setEraseMode(0);
            // When the shared guard flag is false, the method stops after mode 0. When it is true,
            // control falls through and mode 1 is applied as well.
            if (!SelectionTool.guard) return;
        }
        panel.setEraseMode(1);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String in) {
        char[] s = in.toCharArray();
        int nchars = s.length;
        int key;
        int i = 0;
        int j = nchars > 1 ? 1 : 0;
        // j starts at 0 for inputs shorter than two characters, which forces one pass. Each
        // character is XORed with a key chosen by its position modulo five, so the sixth character
        // (i = 5) reuses the first key. Applying the same keys twice restores the input.
        while (j == 0 || i < nchars) {
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 79;
            }
            s[i] = (char) (((int) s[i]) ^ key);
            ++i;
            j = 1;
        }

        return new String(s);
    }
}
