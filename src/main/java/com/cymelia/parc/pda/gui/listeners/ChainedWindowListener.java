/*
 * Adapts the AWT WindowListener interface to chains of WindowHandler objects held in primaryChain
 * and secondaryChain, which it inherits from ListenerChainBase. Each of the seven callbacks runs
 * the same three stages and calls the WindowHandler method of the same name. The handlers' return
 * values decide where an event stops. A true from a primary handler skips the rest of the primary
 * chain and the delegate. A true from a secondary handler skips only the secondary handlers after
 * it. The secondary chain runs whether or not a primary handler consumed the event.
 */
package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

/**
 * Passes each window event to the primary handlers until one consumes it,
 * then to the delegate if none did, then to the secondary handlers until
 * one consumes it.
 */
public class ChainedWindowListener extends ListenerChainBase implements WindowListener {
    /**
     * The plain listener behind the chains; it may be null, and then only the handlers see events.
     */
    private WindowListener delegate;

    /**
     * Handlers are added through the base class, so a new listener starts with the delegate alone.
     */
    public ChainedWindowListener(WindowListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Trace: primaries A returning false and B returning true, then C. A and B run, C and the
     * delegate are skipped, and the secondaries still run. Every chain element must be a
     * WindowHandler, or the cast throws ClassCastException.
     */
    public void windowActivated(WindowEvent e) {
        // Holds the result of the last primary handler called; it stays false when the primary
        // chain is empty.
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleActivated(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowActivated(e);
        }
        // A secondary handler returning true ends the method; no later stage exists.
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleActivated(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages as windowActivated, calling handleClosed.
     */
    public void windowClosed(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleClosed(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowClosed(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleClosed(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages, calling handleClosing; a primary handler returning true keeps the delegate's
     * windowClosing from running.
     */
    public void windowClosing(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleClosing(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowClosing(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleClosing(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages, calling handleDeactivated.
     */
    public void windowDeactivated(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleDeactivated(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowDeactivated(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleDeactivated(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages, calling handleDeiconified.
     */
    public void windowDeiconified(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleDeiconified(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowDeiconified(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleDeiconified(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages, calling handleIconified.
     */
    public void windowIconified(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleIconified(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowIconified(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleIconified(e)) {
                    return;
                }
            }
        }
    }

    /**
     * Same stages, calling handleOpened.
     */
    public void windowOpened(WindowEvent e) {
        boolean consumed = false;
        if (!primaryChain.isEmpty()) {
            Enumeration primary = primaryChain.elements();
            while (primary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) primary.nextElement());
                consumed = handler.handleOpened(e);
                if (consumed) {
                    break;
                }
            }
        }
        if (!consumed && delegate != null) {
            delegate.windowOpened(e);
        }
        if (!secondaryChain.isEmpty()) {
            Enumeration secondary = secondaryChain.elements();
            while (secondary.hasMoreElements()) {
                WindowHandler handler = ((WindowHandler) secondary.nextElement());
                if (handler.handleOpened(e)) {
                    return;
                }
            }
        }
    }
}
