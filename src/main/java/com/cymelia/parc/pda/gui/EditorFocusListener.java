/*
 * Moves keyboard focus to the owning TextInputDialog's text area whenever its window is activated;
 * window-closing events are ignored.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFocusListener extends WindowAdapter
{
    private TextInputDialog owner;

    public EditorFocusListener(TextInputDialog owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent we) { }

    public void windowActivated(WindowEvent we)
    {
        if (we.getID() == WindowEvent.WINDOW_ACTIVATED)
        {
            owner.textArea.requestFocus();
        }
    }
}
