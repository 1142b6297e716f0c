/*
 * Closes the application when its window is closing, and on opening or activation passes the
 * application's canvas renderer to ObjectVisitor.setCurrent.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.render.ObjectVisitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ApplicationWindowAdapter extends WindowAdapter {
    private IWApplicationCustom application;

    public ApplicationWindowAdapter(IWApplicationCustom application) {
        this.application = application;
    }

    public void windowClosing(WindowEvent e) {
        application.close();
    }

    public void windowActivated(WindowEvent e) {
        // The model, canvas and renderer are fetched again on every event, not cached.
        ObjectVisitor.setCurrent(application.getModel().getCanvas().getRenderer());
    }

    public void windowOpened(WindowEvent e) {
        ObjectVisitor.setCurrent(application.getModel().getCanvas().getRenderer());
    }
}
