/*
 * Routes command-menu actions to page switching on the shared controller. Each action first resets
 * the controller state to 0. One command returns to the default page, but only after the current
 * page's unsaved changes are offered for saving. Any other command string is taken as the name of
 * the page to show.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.cymelia.parc.pda.util.Logger;

public class CommandMenuListener implements ActionListener
{
    public ScanScribeController customizer = null;
    
    public CommandMenuListener(ScanScribeController owner) {
	customizer = owner;
    }

    public void actionPerformed(ActionEvent e) {
	String tonic = e.getActionCommand();

	customizer.setState(0);
	if (tonic.equals(decrypt(""))) {
	    Logger.log(decrypt(""));
	    int rc = 0;
	    if (customizer.getCurrentPage().isDirty()) {
		rc = customizer.getCurrentPage().promptSave(false);
	    }
	    // A prompt result of 2 cancels the switch. A clean page leaves rc at 0, so the switch goes
	    // ahead.
	    if (rc != 2) {
		customizer.switchToPage(customizer.defaultName);
	    }
	} else {
	    Logger.log(decrypt("") + tonic);
	    customizer.switchToPage(tonic);
	}
    }

    // Decodes an obfuscated string constant by XOR with a five-value key cycle.
    private static String decrypt(String s) {
	char[] chars = s.toCharArray();
	int i = 0;
	// Each char is XORed with the key picked by its index mod 5. For example, index 7 gives 7 % 5
	// = 2 and uses key 30.
	do {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 90;
		break;
	    case 1:
		key = 127;
		break;
	    case 2:
		key = 30;
		break;
	    case 3:
		key = 38;
		break;
	    default:
		key = 120;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	    i++;
	} while (i < chars.length);
	return new String(chars);
    }

}
