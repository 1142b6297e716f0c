/*
 * Base for menu handlers covering selected, deselected and canceled events; each default returns
 * false, so subclasses override only what they handle.
 */
package com.cymelia.parc.pda.gui.listeners;

import javax.swing.event.MenuEvent;

public abstract class MenuHandler extends HandlerBase {
    public boolean handleMenuSelected(MenuEvent e) {
        return false;
    }

    public boolean handleMenuDeselected(MenuEvent e) {
        return false;
    }

    public boolean handleMenuCanceled(MenuEvent e) {
        return false;
    }

}
