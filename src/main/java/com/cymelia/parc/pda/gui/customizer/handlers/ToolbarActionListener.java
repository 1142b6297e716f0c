/*
 * Acts on toolbar commands using the canvas selection and the editor's shared clipboard list. One
 * command clears the selection and removes the selected items. One pastes either the copied items
 * or a clipboard image, via sendToBack. One stores copies of the selected nodes as the clipboard.
 * One opens a dialog that repeats until it gets a valid width and height for the canvas preferred
 * size.
 */
package com.cymelia.parc.pda.gui.customizer.handlers;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.ClipboardHelper;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ToolbarActionListener implements ActionListener {
	private PageEditorPanel controller;

	public ToolbarActionListener(PageEditorPanel controller) {
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		DrawingCanvas canvas = this.controller.getCanvas();
		DList sel = canvas.getSelection(), clip;
		if (command.equals(decrypt(""))) {
			if (sel != null && !sel.isEmpty()) {
				// The selection is cleared on the canvas first; sel still holds the list that is
				// then passed to removeItems.
				canvas.setSelection((DList) null);
				this.controller.removeItems(sel);
			}
		} else if (command.equals(decrypt(""))) {
			clip = PageEditorPanel.getClipboard();
			// This is computed before clip can be replaced by the image list below, so it reflects
			// only the editor's own clipboard.
			boolean itemsCopied = clip != null && !clip.isEmpty();
			int kind = ClipboardHelper.getClipboardKind();
			if (kind == 2 || kind == 4) {
				Image image = ClipboardHelper.getClipboardImage();
				// If no image can be read, the method returns without pasting anything, including
				// copied items.
				if (image == null)
					return;
				clip = new DList();
				clip.add(new Bitmap(image, (byte) 2, 10.0F, 10.0F));
				this.controller.sendToBack(clip);
			}
			// Kinds 2 and 4 exclude kind 1, so at most one of these two branches sends items.
			if (itemsCopied && kind == 1)
				this.controller.sendToBack(clip);
		} else if (command.equals(decrypt(""))) {
			if (sel != null && !sel.isEmpty()) {
				clip = new DList();
				for (Enumeration e = sel.elements(); e.hasMoreElements();)
					clip.add(PdaUtils.deepCopyToken((Node2) e.nextElement()));
				this.controller.setClipboard(clip);
			}
		} else if (command.equals(decrypt(""))) {
			Dimension size = canvas.getDesiredSize();
			JLabel wLabel = new JLabel(decrypt(""));
			// The fields are prefilled with the canvas's current desired size.
			JTextComponent w = new JTextField(Integer.toString(size.width));
			JLabel hLabel = new JLabel(decrypt(""));
			JTextComponent h = new JTextField(Integer.toString(size.height));
			Object[] msg = new Object[] { wLabel, w, hLabel, h };
			String[] options = new String[] { decrypt(""), decrypt("") };
			JOptionPane page = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
			Dialog dlg = page.createDialog(this.controller, decrypt(""));
			Dimension newSize = new Dimension();
			// The modal dialog is reopened until the user cancels, closes it or enters two
			// integers. For "12a", a NumberFormatException is shown and the dialog returns with
			// the typed text kept.
			for (;;) {
				dlg.show();
				Object selection = page.getValue();
				// getValue is null when the dialog is closed. An identity comparison with
				// options[1] works because JOptionPane returns the chosen option object itself.
				if (selection == null || selection == options[1])
					break;
				try {
					newSize.width = Integer.valueOf(w.getText()).intValue();
					newSize.height = Integer.valueOf(h.getText()).intValue();
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this.controller, nfe,
							decrypt(""), JOptionPane.INFORMATION_MESSAGE);
					continue;
				}
				// Any parsed values, including zero or negative ones, are applied unchanged.
				canvas.setPreferredSize(newSize);
				break;
			}
		}
	}

	private static String decrypt(String encoded) {
		final char[] chars = encoded.toCharArray();
		// decrypt:
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars);
	}

	private static final int[] KEY = { 106, 88, 113, 17, 107 };
}
