/*
 * Foreground-colour action that lets StyledEditorKit recolour the editor's text, and when no text
 * is selected also sets the same colour on the Style given at construction. RichTextPane builds
 * one per colour change in mode 1.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class ForegroundColorAction
extends StyledEditorKit.ForegroundAction {
    private Style style;
    private Color color;

    public ForegroundColorAction(String cmd, Color c, Style s) {
        super(cmd, c);
        this.style = s;
        this.color = c;
    }

    public void actionPerformed(ActionEvent ev) {
        super.actionPerformed(ev);
        JTextComponent c = this.getEditor(ev);
        // A null editor or a non-empty selection skips the Style update.
        if (c != null && c.getSelectionStart() == c.getSelectionEnd()) {
            StyleConstants.setForeground(this.style, this.color);
        }
    }
}
