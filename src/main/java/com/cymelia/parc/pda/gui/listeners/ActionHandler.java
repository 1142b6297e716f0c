/*
 * Base for action handlers; the default returns false.
 */
package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.ActionEvent;

public abstract class ActionHandler extends HandlerBase {
    public boolean handleAction(ActionEvent e) {
        return false;
    }
}
