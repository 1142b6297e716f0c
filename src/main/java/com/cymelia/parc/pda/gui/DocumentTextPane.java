/*
 * A JTextPane over a given styled document that also keeps the StyledTextDialog passed to it as
 * owner; its painting is exactly the superclass's.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Graphics;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class DocumentTextPane
extends JTextPane {
    final StyledTextDialog owner;

    DocumentTextPane(StyledTextDialog owner, StyledDocument doc) {
        super(doc);
        this.owner = owner;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
}
