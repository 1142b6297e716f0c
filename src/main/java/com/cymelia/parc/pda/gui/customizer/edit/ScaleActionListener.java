/*
 * Routes two action commands to a SelectionTool. One command registers a remote server and the
 * other looks one up. Each command is compared, ignoring case, with a label produced by the
 * private decoder.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScaleActionListener implements ActionListener {

    SelectionTool panel;

    public ScaleActionListener(SelectionTool panel) {
	    this.panel = panel;
    }
    public void actionPerformed(ActionEvent e) {
    	if (e.getActionCommand().equalsIgnoreCase(decodeString(""))) {
            panel.registerRemoteServer();
            // Unless SelectionTool.guard is set, the method returns after registering. When the
            // flag is set, the lookup comparison below is also tried for the same command.
            if (!SelectionTool.guard) return;
        }
        if (e.getActionCommand().equalsIgnoreCase(decodeString(""))) {
            panel.findRemoteServer();
        }
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String in) {
        char[] s = in.toCharArray();
        int nchars = s.length;
        int key;
        int i = 0;
        int j = nchars > 1 ? 1 : 0;
        // Keys cycle through five values by position, so characters 0 and 5 share a key. XOR with
        // the same key sequence reverses itself.
        while (j == 0 || i < nchars) {
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 41;
            }
            s[i] = (char) (((int) s[i]) ^ key);
            ++i;
            j = 1;
        }

        return new String(s);
    }
}
