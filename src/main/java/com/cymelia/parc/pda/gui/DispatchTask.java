package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;

import java.awt.event.MouseEvent;

/**
 * Runs the selection script of a canvas on a thread of its own, with the
 * selection and the mouse event that started it.
 */
class DispatchTask implements Runnable {
    final DrawingCanvas owner;
    DList selection;
    BinaryFunction action;
    MouseEvent event;

    DispatchTask(DrawingCanvas owner, DList selection, BinaryFunction action, MouseEvent event) {
        this.owner = owner;
        this.selection = selection;
        this.action = action;
        this.event = event;
    }

    public void run() {
        action.execute(selection, event);
    }
}
