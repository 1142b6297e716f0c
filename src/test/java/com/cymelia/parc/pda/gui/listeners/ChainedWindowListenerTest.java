package com.cymelia.parc.pda.gui.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The window listener of the editor windows: the delegate (the window adapter that closes the
 * window) runs unless a primary handler consumed the event; secondary handlers always hear it.
 * The events are null because no window can be built without a display; the chain only hands
 * them on.
 */
class ChainedWindowListenerTest {

    private final List<String> calls = new ArrayList<>();

    private final ChainedWindowListener listener = new ChainedWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            calls.add("close");
        }
    });

    private WindowHandler handler(String name, boolean consumes) {
        return new WindowHandler() {
            public boolean handleClosing(WindowEvent e) {
                calls.add(name);
                return consumes;
            }
        };
    }

    @Test
    void closingReachesTheWindowAdapterWhenNoHandlerConsumes() {
        listener.addPrimary(handler("p", false));
        listener.addSecondary(handler("s", false));

        listener.windowClosing(null);

        assertEquals(List.of("p", "close", "s"), calls);
    }

    @Test
    void consumingHandlerKeepsTheWindowOpen() {
        listener.addPrimary(handler("veto", true));
        listener.addSecondary(handler("s", true));
        listener.addSecondary(handler("t", true));

        listener.windowClosing(null);

        assertEquals(List.of("veto", "s"), calls);
    }
}
