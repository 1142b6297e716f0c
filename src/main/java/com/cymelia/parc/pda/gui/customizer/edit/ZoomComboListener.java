/*
 * Sets the page editor's zoom from a combo box. The selected item is parsed as a float and passed
 * to PageEditorPanel.zoomBy. Text that doesn't parse is logged with the choice appended, and the
 * zoom is left unchanged.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ZoomComboListener implements ActionListener
{
	
	PageEditorPanel panel;
		
	public ZoomComboListener(PageEditorPanel panel)
	{
		this.panel = panel;
	}
	public void actionPerformed(ActionEvent e)
	{
		// The event source must be a JComboBox holding String items, or these casts throw
		// ClassCastException.
		JComboBox combo = (JComboBox)e.getSource();
		String choice = (String)combo.getSelectedItem();

        float scale = (float)0;
		try
		{
			// For example, the item "1.5" yields 1.5f, while text such as "150%" throws
			// NumberFormatException.
			scale = new Float(choice).floatValue();
		}
		catch (NumberFormatException ex)
		{
			Logger.log(	decode("") + choice);
			return;
		}

		panel.zoomBy(scale);
	}

	/**
	 * For a non-empty input, XORs each character in place with one of five keys, chosen by index
	 * modulo 5, and returns the result as a new String.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		int skip;
		if (length <= 1)
			skip = 0;
		else
			skip = 1;
		while (true)
		{
			if (skip != 0)
			{
				if (index >= length)
					return new String(chars);
				skip = 0;
				continue;
			}
			char[] target = chars;
			int pos = index;
			while (true)
			{
				char ch = target[pos];
				int key;
				switch (index % 5)
				{
					case 0:
						key = 32;
						break;
					case 1:
						key = 120;
						break;
					case 2:
						key = 21;
						break;
					case 3:
						key = 105;
						break;
					default:
						key = 13;
						break;
				}
				target[pos] = (char) (ch ^ key);
				index++;
				if (length != 0)
				{
					skip = 1;
					break;
				}
				target = chars;
				pos = length;
			}
		}
	}
}
