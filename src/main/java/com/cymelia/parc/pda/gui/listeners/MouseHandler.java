package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.MouseEvent;

/**
 * Each default returns false and leaves the event unconsumed. Subclasses return true to claim it.
 * MouseListenerChain calls handleDrag for a press, handleMove for a release, handlePress for a
 * click, handleClick when the pointer enters and handleRelease when it leaves.
 */
public abstract class MouseHandler extends HandlerBase {
    public boolean handlePress(MouseEvent e) {
        return false;
    }

    public boolean handleClick(MouseEvent e) {
        return false;
    }

    public boolean handleRelease(MouseEvent e) {
        return false;
    }

    public boolean handleDrag(MouseEvent e) {
        return false;
    }

    public boolean handleMove(MouseEvent e) {
        return false;
    }
}
