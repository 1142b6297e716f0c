package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Lets the user pick a foreground color for the text; with no selection the
 * typing style gets the color as well.
 */
class ChooseColorAction extends StyledEditorKit.StyledTextAction
{
	private Style style;

	
	/**
	 * Constructor
	 *
	 * @param name String
	 * @param style Style
	 */
	public ChooseColorAction(String name, Style style)
	{
		super(name);
		this.style = style;
	}
	
	
	/**
	 * Overwritten to also set the style when changing color
	 *
	 * @param action ActionEvent
	 */
	public void actionPerformed(ActionEvent action)
	{
		JEditorPane jep = getEditor(action);
		if (jep == null)
			return;
		Color color =
			JColorChooser.showDialog(
				jep,
				decode(""),
				Color.black);
		if (color == null)
			return;

		SimpleAttributeSet colorAttrs = new SimpleAttributeSet();
		StyleConstants.setForeground(colorAttrs, color);
		setCharacterAttributes(jep, colorAttrs, false);
		setParagraphAttributes(jep, colorAttrs, false);

        if (jep.getSelectionStart() == jep.getSelectionEnd())
            StyleConstants.setForeground(style, color);
    }

    // XOR-decodes a string constant; the first slot is always processed
    private static String decode(String id) {
        char[] chars = id.toCharArray();
        int index = 0;
        do { chars[index] ^= index%5==0?18:(index%5==1?28:(index%5==2?38:(index%5==3?27:86))); index++; } while (index < chars.length);
	return new String(chars);
    }
}
