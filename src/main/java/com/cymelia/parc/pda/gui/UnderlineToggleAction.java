package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Underline action that also toggles underline on the typing style when nothing is selected.
 */
class UnderlineToggleAction extends StyledEditorKit.UnderlineAction
{
    private Style style;

    /**
     * Constructor
     * @param style Style
     */
    public UnderlineToggleAction(Style style)
    {
        this.style = style;
    }


    /**
     * Overwritten to also set the style when underline ops are applied
     * @param action ActionEvent
     */
    public void actionPerformed(ActionEvent action)
    {
        super.actionPerformed(action);

        JTextComponent editor = getEditor(action);
        if (editor == null
                || editor.getSelectionStart() != editor.getSelectionEnd())
            return;

        boolean underline = (StyleConstants.isUnderline(style) == false);
        StyleConstants.setUnderline(style, underline);
    }
}
