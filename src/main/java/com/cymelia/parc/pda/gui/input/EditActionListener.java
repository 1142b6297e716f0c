package com.cymelia.parc.pda.gui.input;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.ColorPaletteDialog;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Processes menu editing events from a document editor
 * frame.
 */
public class EditActionListener implements ActionListener {
	private PageEditorPanel editor;

	/**
	 * Creates a new EditActionListener for the given
	 * PageEditorPanel.
	 */
	public EditActionListener(PageEditorPanel pe) {
		editor = pe;
	}

	/**
	 * Carries out the recognized editing commands of the
	 * document editor on its canvas and selection.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		DrawingCanvas c = editor.getCanvas();
		DList sel = c.getSelection();
		if (command.equals(decode(""))) {
			if (sel != null && !sel.isEmpty()) {
				c.setSelection(null);
				editor.removeItems(sel);
			}
		} else if (command.equals(decode(""))) {
			if (sel != null && !sel.isEmpty()) {
				editor.setClipboard((DList) sel
						.clone());
			}
		} else if (command.equals(decode(""))) {
			editor.sendToBack(PageEditorPanel.getClipboard());
		} else if (command.equals(decode(""))) {
			if (sel != null && !sel.isEmpty()) {
				DList copy = new DList();
				for (Enumeration iter = sel.elements(); iter
						.hasMoreElements();) {
					Node2 n = (Node2)iter.nextElement();
					copy.add(PdaUtils.deepCopyToken(n));
				}
				editor.setClipboard(copy);
			}
		} else if (command.equals(decode(""))) {
			c.setOffsetX(9);
		} else if (command.equals(decode(""))) {
			c.setOffsetX(10);
		} else if (command.equals(decode(""))) {
			c.setOffsetX(11);
		} else if (command.equals(decode(""))) {
			c.setOffsetX(12);
		} else if (command.equals(decode(""))) {
			editor.printSelection(false);
		} 
		if (command.equals(decode(""))) {
			editor.printSelection(true);
		} else if (command.equals(decode(""))) {
			Dimension size = c.getDesiredSize();
			JLabel widthL = new JLabel(decode(""));
			String defValW = Integer.toString(size.width);
			JTextComponent widthT = new JTextField(defValW);
			JLabel heightL = new JLabel(decode(""));
			String defValH = Integer.toString(size.height);
			JTextComponent heightT = new JTextField(defValH);
			Object[] ml = { widthL, widthT, heightL, heightT };
			String[] choices = { decode(""),
					decode("") };
			JOptionPane op = new JOptionPane(ml,
					JOptionPane.QUESTION_MESSAGE, 
					JOptionPane.OK_CANCEL_OPTION, 
					null, choices, choices[0]);
			Dialog p = op.createDialog(editor,
				decode(""));
			Dimension requestedSize = new Dimension();
			prompt:
			while (true) {
				p.show();
				Object selectedButton = op.getValue();
				if (selectedButton != null && 
						selectedButton != choices[1])
				{
					try {
						requestedSize.width = 
							Integer.valueOf(widthT.getText())
							.intValue();
						requestedSize.height = 
							Integer.valueOf(heightT.getText())
							.intValue();
					} catch (NumberFormatException exc) {
						JOptionPane.showMessageDialog(editor,
							exc, decode(""),
							JOptionPane.INFORMATION_MESSAGE);
						continue prompt;
					}
				} else break;
				c.setPreferredSize(requestedSize);
				break prompt;
			}
		} else if (command.equals(decode(""))) {
			Frame f = null;
			if (editor.getParent() instanceof Frame) {
				f = (Frame) editor.getParent();
			}
			ColorPaletteDialog.showColorPalette(f, c.getRenderer());
			editor.repaint();
		}
	}


    private static String decode(String s) {
        char[] value = s.toCharArray();
        char key;
        for (int i = 0, l = value.length; i < l; i += 1) {
            key = 0;
            switch (i % 5) {
            case 0:
                key = '\u000f';
                break;
            case 1:
                key = '-';
                break;
            case 2:
                key = 'Q';
                break;
            case 3:
                key = '\u0007';
                break;
            case 4:
                key = 'b';
                break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value);
    }
}
