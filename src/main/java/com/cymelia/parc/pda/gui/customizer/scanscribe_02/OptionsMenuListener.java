/*
 * Applies options-menu selections to the shared controller by comparing the action command against
 * a chain of constants. The matching branch does one of three things: sets an editing mode, copies
 * a check box item's selection into a controller flag, or runs a side effect such as changing the
 * bitmap depth or starting the stage timer. Some branches affect each other. Rotate/scale toggles
 * the lock and the flip and mirror items together, and turning highlighting on clears
 * rotate/scale.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

import com.cymelia.parc.pda.timing.StageTimer;
import com.cymelia.parc.pda.util.Logger;

public class OptionsMenuListener implements ActionListener
{
    ScanScribeController customizer = null;
    
    public OptionsMenuListener(ScanScribeController owner) {
	customizer = owner;
    }

    /**
     * Holds the selection read by the most recent check box branch. It is not reset between
     * actions.
     */
    boolean checked = false;
    
    public void actionPerformed(ActionEvent e) {
	// Read again on each action. When true, the rotate/scale and timer branches go on to their
	// "off" steps even after turning on.
	boolean DEBUG = ScanScribeController.debugFlag;
	String tonic = e.getActionCommand();

	if (tonic.equals(decrypt(""))) {
	    customizer.setMode(0);
	} else if ( tonic.equals(decrypt(""))) {
	    customizer.setMode(1);
	} else if (tonic.equals(decrypt(""))) {
	    customizer.setMode(2);
	} else if (tonic.equals(decrypt(""))) {
	    // This branch and most that follow cast the event source to JCheckBoxMenuItem. Those
	    // commands must come from check box items, or a ClassCastException is thrown.
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.snapToGrid = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.showHandles = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.autoScroll = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.autoCropRight = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.autoCropLeft = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.rotateScaleEnabled = checked;
	    // When checked outside debug mode, the early return means the unlock and disable steps
	    // below run only when the box is cleared.
	    if (checked) {
	    	customizer.setLocked(true);
	    	customizer.mouseHandler.flipItem.setEnabled(true);
		customizer.mouseHandler.mirrorItem.setEnabled(true);
		if (!DEBUG) {
		    return;
		}
	    }
	    customizer.setLocked(false);
	    customizer.mouseHandler.flipItem.setEnabled(false);
	    customizer.mouseHandler.mirrorItem.setEnabled(false);
	} else if (tonic.equals(decrypt(""))) {
        // The item's label text is parsed as the depth. A label of "8" leads to setBitmapDepth(8).
        // A non-numeric label is logged and nothing changes. The item is unchecked before parsing
        // in both cases.
        AbstractButton scaleItem =
            (JCheckBoxMenuItem)e.getSource();
	    Logger.log(decrypt(""));
	    String number = scaleItem.getText();
        scaleItem.setSelected(false);
	    Integer integer = null;
	    try {
		integer = new Integer(number);
	    } catch (NumberFormatException x) {
		Logger.log(decrypt("") + number);
		return;
	    }
	    customizer.setBitmapDepth(integer.intValue());
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.setOption(checked);
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.highlightEnabled = checked;
	    // Highlighting and rotate/scale are kept apart. Turning highlight on clears the
	    // rotate/scale flag, unchecks firstPreferenceItem and disables flip and mirror. Clearing
	    // highlight does not restore any of them.
	    if (checked) {
	    	customizer.getCustomizer().firstPreferenceItem.setSelected(false);
	    	customizer.rotateScaleEnabled = false;
	    	customizer.mouseHandler.flipItem.setEnabled(false);
		customizer.mouseHandler.mirrorItem.setEnabled(false);
	    }
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.locked2 = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.locked3 = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.canEdit = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    // Outside debug mode a checked box only starts the timer. An unchecked box, or debug mode,
	    // reaches stop().
	    if (checked) {
			StageTimer.start();
		if (!DEBUG) {
			return;
		}
	    }
	    StageTimer.stop();
	}
    }

    // Decodes an obfuscated string constant by XOR with a five-value key cycle.
    private static String decrypt(String s) {
	char[] chars = s.toCharArray();
	int i = 0;
	// Same scheme with its own keys: index 3 uses 114, and index 5 wraps back to 51.
	do {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 51;
		break;
	    case 1:
		key = 45;
		break;
	    case 2:
		key = 55;
		break;
	    case 3:
		key = 114;
		break;
	    default:
		key = 103;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	    i++;
	} while (i < chars.length);
	return new String(chars);
    }

}
