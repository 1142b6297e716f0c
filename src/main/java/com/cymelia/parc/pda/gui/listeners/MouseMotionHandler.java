/*
 * Base for move and drag handlers; both defaults return false.
 */
package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.MouseEvent;

public abstract class MouseMotionHandler extends HandlerBase {
    public boolean handleMove(MouseEvent e) {
        return false;
    }

    public boolean handleDrag(MouseEvent e) {
        return false;
    }
}
