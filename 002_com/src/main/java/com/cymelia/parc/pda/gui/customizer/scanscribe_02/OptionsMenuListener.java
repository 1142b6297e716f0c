package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

import com.cymelia.parc.pda.util.Logger;

public class OptionsMenuListener implements ActionListener
{
    ScanScribeController customizer = null;
    
    public OptionsMenuListener(ScanScribeController owner) {
	customizer = owner;
    }

    boolean checked = false;
    
    public void actionPerformed(ActionEvent e) {
	boolean DEBUG = ScanScribeController.debugFlag;
	String tonic = e.getActionCommand();

	if (tonic.equals(decrypt(""))) {
	    customizer.selectTool(0);
	} else if ( tonic.equals(decrypt(""))) {
	    customizer.selectTool(1);
	} else if (tonic.equals(decrypt(""))) {
	    customizer.selectTool(2);
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.gridVisible = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.smoothing = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.dither = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.debugLog = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.autoScale = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.penMode = checked;
	    if (checked) {
	    	customizer.penLocked = true;
	    	customizer.getSession().penTool.setEnabled(true);
		customizer.getSession().eraseTool.setEnabled(true);
		if (!DEBUG) {
		    return;
		}
	    }
	    customizer.penLocked = false;
	    customizer.getSession().penTool.setEnabled(false);
	    customizer.getSession().eraseTool.setEnabled(false);
	} else if (tonic.equals(decrypt(""))) {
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
	    customizer.setSize(integer.intValue());
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.setBoolOption(checked);
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.scanMode = checked;
	    if (checked) {
	    	customizer.lockItem.setState(false);
	    	customizer.penMode = false;
	    	customizer.getSession().penTool.setEnabled(false);
		customizer.getSession().eraseTool.setEnabled(false);
	    }
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.flagOne = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.flagTwo = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    customizer.flagThree = checked;
	} else if (tonic.equals(decrypt(""))) {
	    checked = ((JCheckBoxMenuItem)e.getSource()).isSelected();
	    if (checked) {
			customizer.viewer.start();
		if (!DEBUG) {
			return;
		}
	    }
	    customizer.viewer.stop();
	}
    }

    // Decodes an obfuscated string constant by XOR with a five-value key cycle.
    private static String decrypt(String s) {
	char[] chars = s.toCharArray();
	int i = 0;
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
