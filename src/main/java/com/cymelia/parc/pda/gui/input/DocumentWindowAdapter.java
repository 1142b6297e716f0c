/*
 * Does for a MainFrame document window what ApplicationWindowAdapter does for the application:
 * closing calls close(), and opening or activation makes its canvas renderer current in
 * ObjectVisitor.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.gui.MainFrame;
import com.cymelia.parc.pda.render.ObjectVisitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DocumentWindowAdapter extends WindowAdapter {
    private MainFrame window;

    public DocumentWindowAdapter(MainFrame window) {
        this.window = window;
    }

    public void windowClosing(WindowEvent e) {
        window.close();
    }

    public void windowActivated(WindowEvent e) {
        ObjectVisitor.setCurrent(window.getModel().getCanvas().getRenderer());
    }

    public void windowOpened(WindowEvent e) {
        ObjectVisitor.setCurrent(window.getModel().getCanvas().getRenderer());
    }
}
