/*
 * Extends StyledEditorKit's font-family action. The superclass applies the family to the editor's
 * text, and when the selection is empty the same family is also written into the Style given at
 * construction.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class FontFamilyApplyAction
extends StyledEditorKit.FontFamilyAction {
    private Style style;
    private String fontFamilyName;

    /**
     * The family is kept here as well as passed to super, so actionPerformed can reuse it for the
     * Style.
     */
    public FontFamilyApplyAction(String cmd, String fontFamilyName, Style s) {
        super(cmd, fontFamilyName);
        this.fontFamilyName = fontFamilyName;
        this.style = s;
    }

    public void actionPerformed(ActionEvent ev) {
        super.actionPerformed(ev);
        JTextComponent c = this.getEditor(ev);
        // getEditor may find no editor, hence the null check; equal selection bounds mean there
        // was no range for the superclass to restyle.
        if (c != null && c.getSelectionStart() == c.getSelectionEnd()) {
            StyleConstants.setFontFamily(this.style, this.fontFamilyName);
        }
    }
}
