/*
 * Base for key handlers; press, release and typed each return false unless a subclass overrides
 * them.
 */
package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.KeyEvent;

public abstract class KeyHandler extends HandlerBase {
    public boolean handlePress(KeyEvent e) {
        return false;
    }

    public boolean handleRelease(KeyEvent e) {
        return false;
    }

    public boolean handleTyped(KeyEvent e) {
        return false;
    }
}
