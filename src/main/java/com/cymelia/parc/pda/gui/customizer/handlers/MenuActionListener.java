/*
 * Routes menu commands to the editor by testing the action command against decoded constants in a
 * fixed order, and logs every command before testing. Revert, save-as, save, export and the final
 * open-file case run with the thread priority raised. The original priority is always restored
 * afterwards. A command ending in a decoded suffix opens a script. Any other command is passed to
 * openFile as its name.
 */
package com.cymelia.parc.pda.gui.customizer.handlers;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MenuActionListener implements ActionListener {
	private PageEditorPanel controller;

	public MenuActionListener(PageEditorPanel controller) {
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		Logger.log(decrypt("") + command);
		if (command.equals(decrypt("")))
			this.controller.newDocument(evt);
		else if (command.equals(decrypt(""))) {
			// The priority returned by boostThreadPriority is kept so the finally block can
			// restore it even if the document action throws.
			int pri = PdaUtils.boostThreadPriority();
			try {
				this.controller.revertDocument(evt);
			} finally {
				PdaUtils.setThreadPriority(pri);
			}
		} else if (command.equals(decrypt(""))) {
			int pri = PdaUtils.boostThreadPriority();
			try {
				this.controller.saveAsDocument(evt);
			} finally {
				PdaUtils.setThreadPriority(pri);
			}
		} else if (command.equals(decrypt(""))) {
			int pri = PdaUtils.boostThreadPriority();
			try {
				this.controller.saveDocument(evt);
			} finally {
				PdaUtils.setThreadPriority(pri);
			}
		} else if (command.equals(decrypt(""))) {
			Logger.log(decrypt(""));
			int pri = PdaUtils.boostThreadPriority();
			try {
				this.controller.exportBitmapsAction(evt);
			} finally {
				PdaUtils.setThreadPriority(pri);
			}
		} else if (command.equals(decrypt("")))
			this.controller.closeDocument();
		else if (command.equals(decrypt("")))
			this.controller.printAction();
		else if (command.equals(decrypt("")))
			this.controller.getFrame().copy();
		else if (command.equals(decrypt("")))
			this.controller.getFrame().close();
		else if (command.endsWith(decrypt("")))
			this.controller.openScript(command);
		else {
			// Any command that matched nothing above ends up here.
			int pri = PdaUtils.boostThreadPriority();
			try {
				this.controller.openFile(command, false);
			} finally {
				PdaUtils.setThreadPriority(pri);
			}
		}
	}

	/**
	 * Uses the same repeating five-value XOR as the other handlers, but with this class's own key.
	 */
	private static String decrypt(String encoded) {
		final char[] chars = encoded.toCharArray();
		// decrypt:
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars);
	}

	private static final int[] KEY = { 33, 127, 30, 4, 108 };
}
