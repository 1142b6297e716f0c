package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Foreground action that also gives the typing style its color when nothing
 * is selected.
 */
class ForegroundColorAction2 extends StyledEditorKit.ForegroundAction
{
    private Style style;
    private Color foreground;

    /**
     * Constructor
     * @param name action name
     * @param fg forground Color
     * @param style Style that must be updated for forground ops
     */
    public ForegroundColorAction2(String name, Color fg, Style style)
    {
        super(name, fg);
        this.style = style;
        this.foreground = fg;
    }

    /**
     * Overwritten to also set the style when forground ops are applied
     */
    public void actionPerformed(ActionEvent ae)
    {
        super.actionPerformed(ae);

        JTextComponent editor = getEditor(ae);
        if (editor == null || editor.getSelectionStart() != editor.getSelectionEnd())
            return;

            StyleConstants.setForeground(style, foreground);
        }
}
