/*
 * Bold toggle built on StyledEditorKit's bold action. The superclass flips bold on the editor's
 * text, and when nothing is selected this class also flips the bold flag of the given Style.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class ToggleBoldAction
extends StyledEditorKit.BoldAction {
    private Style style;

    /**
     * The superclass's no-argument constructor keeps its default action name.
     */
    public ToggleBoldAction(Style s) {
        this.style = s;
    }

    public void actionPerformed(ActionEvent ev) {
        super.actionPerformed(ev);
        JTextComponent c = this.getEditor(ev);
        if (c != null && c.getSelectionStart() == c.getSelectionEnd()) {
            // The new value is the inverse of the Style's own current flag.
            boolean b = !StyleConstants.isBold(this.style);
            StyleConstants.setBold(this.style, b);
        }
    }
}
