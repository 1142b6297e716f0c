/*
 * Shows an information dialog when the action command equals a decoded constant. The dialog text
 * is assembled once, when the class loads, from several decoded pieces. One of those pieces is
 * included only when PdaUtils reports native image support.
 */
package com.cymelia.parc.pda.gui.customizer.handlers;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class AboutActionListener implements ActionListener {
	private PageEditorPanel controller;

	public AboutActionListener(PageEditorPanel controller) {
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		if (command.equals(decrypt("")))
			JOptionPane.showMessageDialog(this.controller, aboutMessage,
					decrypt(""), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Each character is XORed with KEY[i % 5], so the five key values repeat along the string;
	 * index 7, for example, uses KEY[2]. Because XOR undoes itself, encoding and decoding are the
	 * same operation.
	 */
	private static String decrypt(String encoded) {
		final char[] chars = encoded.toCharArray();
		// decrypt:
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars);
	}

	private static final int[] KEY = { 68, 19, 94, 84, 53 };

	// declared after KEY so the key is initialized before the message is decoded
	private static final String aboutMessage = decrypt("")
			+ (PdaUtils.hasNativeImageSupport() ? decrypt("") : "")
			+ decrypt("") + decrypt("") + decrypt("");
}
