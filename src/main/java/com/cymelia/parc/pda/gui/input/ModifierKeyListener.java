/*
 * Turns modifier keys into canvas display flags: a press sets a flag and the matching release
 * clears it. Control sets only the paint overlay. Which flags Shift and Alt set depends on
 * CanvasMotionHandler.modeFlag, read on each event, through a switch fall-through.
 */
package com.cymelia.parc.pda.gui.input;

import com.cymelia.parc.pda.gui.DrawingCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ModifierKeyListener implements KeyListener {
    private DrawingCanvas canvas;

    public ModifierKeyListener(DrawingCanvas canvas) {
        this.canvas = canvas;
    }

    public void keyPressed(KeyEvent e) {
        // With modeFlag 0, Shift shows only the selection and Alt only enables snapping; with any
        // other value Shift falls into the Alt case, and both keys then also set the overlay. Keys
        // not listed are ignored.
        boolean notBuild = CanvasMotionHandler.modeFlag != 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL :
                canvas.setPaintOverlay(true);
                return;
            case KeyEvent.VK_SHIFT :
                canvas.setSelectionVisible(true);
                if (!notBuild) {
                    return;
                }
                // falls through
            case KeyEvent.VK_ALT :
                canvas.setSnapEnabled(true);
                if (!notBuild) {
                    return;
                }
                canvas.setPaintOverlay(true);
                return;
        }
    }

    public void keyReleased(KeyEvent e) {
        // Clears the same flags keyPressed sets, but reads the mode again, so the flags cleared
        // follow the mode at release time.
        boolean notBuild = CanvasMotionHandler.modeFlag != 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL :
                canvas.setPaintOverlay(false);
                return;
            case KeyEvent.VK_SHIFT :
                canvas.setSelectionVisible(false);
                if (!notBuild) {
                    return;
                }
                // falls through
            case KeyEvent.VK_ALT :
                canvas.setSnapEnabled(false);
                if (!notBuild) {
                    return;
                }
                canvas.setPaintOverlay(false);
                return;
        }
    }

    public void keyTyped(KeyEvent e) {
    }
}
