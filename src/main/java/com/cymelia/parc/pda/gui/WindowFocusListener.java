/*
 * Gives keyboard focus to the owning StyledTextDialog's editor each time the window is activated;
 * window-closing events are ignored.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowFocusListener extends WindowAdapter
{
    private StyledTextDialog owner;

    public WindowFocusListener(StyledTextDialog owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent we) { }

    public void windowActivated(WindowEvent we)
    {
        if (we.getID() == WindowEvent.WINDOW_ACTIVATED)
            owner.editor.requestFocus();
    }
}
