/*
 * Handles tools-menu actions: a memory report that can request garbage collection, a help dialog,
 * and two launch commands. Each launch command tries its targets in order and shows a message only
 * when every attempt fails. The help text is built once at class load. It includes an extra part
 * only when PdaUtils reports native image support.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

public class ToolsMenuListener implements ActionListener
{
    ScanScribeController customizer = null;
    private PageEditorPanel dialogOwner;
    
    public ToolsMenuListener(ScanScribeController owner) {
	customizer = owner;
    }

    private static final String helpMessage =
    	decrypt("") +
    	(PdaUtils.hasNativeImageSupport() ?
    	 	decrypt("") :
    	 	"") +
        decrypt("") +
    	decrypt("") +
    	decrypt("");

    public void actionPerformed(ActionEvent e) {
	String tonic = e.getActionCommand();

	if (tonic.equals(decrypt(""))) {
			Runtime rt = Runtime.getRuntime();
			long free = rt.freeMemory();
			long total = rt.totalMemory();
			// The percentage is the free share of total memory, floored. For example, 25 MB free
			// of 100 MB total gives 25, so the figure is free memory, not used memory.
			int percent = (int) Math.floor((((double)free) / (double) total) * 100.0);
			String message = decrypt("") + free + decrypt("") + 
				decrypt("") + (total - free) + decrypt("") + 
				decrypt("") + total + decrypt("") + 
				percent + decrypt("") +
				decrypt("");
			int response = JOptionPane.showConfirmDialog(dialogOwner,
				message, decrypt(""),
				JOptionPane.YES_NO_OPTION);
			// Only a Yes answer leads to rt.gc(). No, or closing the dialog, does nothing.
			if (response == JOptionPane.YES_OPTION) {
			Logger.log(decrypt(""));
			rt.gc();
		}
	    } else if (tonic.equals(decrypt(""))) {
	  		JOptionPane.showMessageDialog(dialogOwner,
				helpMessage, decrypt(""),
				JOptionPane.INFORMATION_MESSAGE);
		} else if (tonic.equals(decrypt(""))) {
			// The && chain short-circuits and treats a return of 0 as success. The
			// separator-joined path is tried only if the first launch returns nonzero, and the
			// dialog appears only if both do.
			if (PdaUtils.launchResource(decrypt("")) != 0 &&
				PdaUtils.launchResource(decrypt("") + File.separator + decrypt("")) != 0) {
				JOptionPane.showMessageDialog(dialogOwner,
					decrypt(""),
					decrypt(""), JOptionPane.INFORMATION_MESSAGE);
			}
				
	} else {
			String cmd = new String(decrypt(""));
			if (tonic.equals(decrypt(""))) {
			// Same fallback chain with one more step: launchCommand(cmd) is tried last, and the
			// dialog appears only if all three return nonzero.
			if (PdaUtils.launchResource(decrypt("")) != 0 &&
				PdaUtils.launchResource(decrypt("") + File.separator + decrypt("")) != 0 &&
				PdaUtils.launchCommand(cmd) != 0) {
				  JOptionPane.showMessageDialog(dialogOwner,
					decrypt(""),
					decrypt(""), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
    }

    // Decodes an obfuscated string constant by XOR with a five-value key cycle.
    private static String decrypt(String s) {
	char[] chars = s.toCharArray();
	int i = 0;
	// Each char is XORed with the key for its index mod 5. For example, index 2 uses key 4.
	do {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 99;
		break;
	    case 1:
		key = 111;
		break;
	    case 2:
		key = 4;
		break;
	    case 3:
		key = 94;
		break;
	    default:
		key = 84;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	    i++;
	} while (i < chars.length);
	return new String(chars);
    }

}
