/*
 * Holds one hook for each WindowListener callback, called by ChainedWindowListener. Each default
 * returns false. Within the primary chain, that passes the event to the next handler and, if none
 * returns true, on to the delegate.
 */
package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.WindowEvent;

public abstract class WindowHandler extends HandlerBase {
    public boolean handleActivated(WindowEvent e) {
        return false;
    }

    public boolean handleClosed(WindowEvent e) {
        return false;
    }

    public boolean handleClosing(WindowEvent e) {
        return false;
    }

    public boolean handleDeactivated(WindowEvent e) {
        return false;
    }

    public boolean handleDeiconified(WindowEvent e) {
        return false;
    }

    public boolean handleIconified(WindowEvent e) {
        return false;
    }

    public boolean handleOpened(WindowEvent e) {
        return false;
    }
}
