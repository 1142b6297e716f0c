package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Processes events on the interpreter's thread
 * of a PageEditorPanel.
 */
public class ThreadControlListener implements ActionListener {
	private PageEditorPanel editor;

	/**
	 * Constructs a listener.
	 * @param panel the panel owning the interpreter's thread
	 */
	public ThreadControlListener(PageEditorPanel panel) {
		editor = panel;
	}

	/**
	 * Interrupts, suspends or resumes the interpreter's
	 * thread, depending on the command.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(decode(""))) {
			editor.getInterpreterThread().interrupt();
		}
		if (cmd.equals(decode(""))) {
			editor.getInterpreterThread().suspend();
		} else if (cmd.equals(decode(""))) {
			editor.getInterpreterThread().resume();
		}
	}


    private static String decode(String s) {
        char[] value = s.toCharArray();
        char key;
        for (int i = 0, l = value.length; i < l; i += 1) {
            key = 0;
            switch (i % 5) {
            case 0:
                key = 'u';
                break;
            case 1:
                key = '\u0001';
                break;
            case 2:
                key = '6';
                break;
            case 3:
                key = '6';
                break;
            case 4:
                key = 'c';
                break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value);
    }
}
