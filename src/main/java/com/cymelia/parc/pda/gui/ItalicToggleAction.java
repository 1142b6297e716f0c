package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Italic action that also toggles italic on the typing style when nothing is selected.
 */
class ItalicToggleAction extends StyledEditorKit.ItalicAction
{
	private Style style;


	/**
	 * Constructor
	 *
	 * @param style Style
	 */
	public ItalicToggleAction(Style style)
	{
		this.style = style;
	}

	
	/**
	 * Overwritten to also set the style when italic ops are applied
	 *
	 * @param action ActionEvent
	 */
	public void actionPerformed(ActionEvent action)
	{
		super.actionPerformed(action);

		JTextComponent editor = getEditor(action);
		if (editor == null
			|| editor.getSelectionStart() != editor.getSelectionEnd())
			return;

		boolean italic = (StyleConstants.isItalic(style) == false);
		StyleConstants.setItalic(style, italic);
	}
}
