/*
 * Font-size action that lets StyledEditorKit apply the size to the editor's text and, when the
 * selection is empty, also writes that size into the Style given at construction.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class FontSizeStyleAction
extends StyledEditorKit.FontSizeAction {
    private Style style;
    private int fontSize;

    /**
     * The size is stored alongside the superclass's copy so it can be written into the Style after
     * the superclass runs.
     */
    public FontSizeStyleAction(String cmd, int fontSize, Style s) {
        super(cmd, fontSize);
        this.fontSize = fontSize;
        this.style = s;
    }

    public void actionPerformed(ActionEvent ev) {
        super.actionPerformed(ev);
        JTextComponent c = this.getEditor(ev);
        // The Style is touched only when nothing is selected; a non-empty selection gets just the
        // superclass's change.
        if (c != null && c.getSelectionStart() == c.getSelectionEnd()) {
            StyleConstants.setFontSize(this.style, this.fontSize);
        }
    }
}
