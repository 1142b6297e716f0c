/*
 * Forwards each fired event's action command to the controller's gotoGroup, so the command text
 * itself names the group to show; the stored panel is never read.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RecentAction implements ActionListener {

    private PageEditorPanel panel;

    private MatchCustomizer controller;

    public RecentAction(PageEditorPanel panel, MatchCustomizer controller) {
        this.panel = panel;
        this.controller = controller;
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        this.controller.gotoGroup(cmd);
    }
}
