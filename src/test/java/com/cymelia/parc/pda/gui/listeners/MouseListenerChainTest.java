/*
 * Builds MouseListenerChains whose handlers and delegate append tags to one list, fires events at
 * them, and compares the recorded order. The assertions fix this mapping: a press reaches
 * handleDrag, a release reaches handleMove and a click reaches handlePress. Events are fired
 * either by calling the chain directly or through the panel's dispatchEvent once the chain is
 * registered on it. One test sets the static HandlerBase.chainFlag and resets it in a finally
 * block, so the flag cannot leak into other tests.
 */
package com.cymelia.parc.pda.gui.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The canvas's mouse chain: primary handlers until one consumes, the delegate only if none did,
 * then the secondary handlers until one consumes.
 */
class MouseListenerChainTest {

    private final List<String> calls = new ArrayList<>();
    private final JPanel canvas = new JPanel();

    /**
     * Every method of the handler logs its name with a suffix for that method and returns the same
     * consumes value.
     */
    private MouseHandler handler(String name, boolean consumes) {
        return new MouseHandler() {
            public boolean handleDrag(MouseEvent e) { calls.add(name + ".drag"); return consumes; }
            public boolean handleMove(MouseEvent e) { calls.add(name + ".move"); return consumes; }
            public boolean handlePress(MouseEvent e) { calls.add(name + ".press"); return consumes; }
        };
    }

    /**
     * The delegate logs only presses and releases, so a click that reaches it leaves no trace.
     */
    private MouseListenerChain chain() {
        return new MouseListenerChain(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { calls.add("delegate"); }
            public void mouseReleased(MouseEvent e) { calls.add("delegate"); }
        });
    }

    private MouseEvent event(int id) {
        // The event sits on the canvas at (5, 5) with a click count of 1 and is not a popup
        // trigger.
        return new MouseEvent(canvas, id, 0L, 0, 5, 5, 1, false);
    }

    @Test
    void consumingPrimaryStopsPrimariesAndDelegateButNotSecondaries() {
        MouseListenerChain chain = chain();
        chain.addPrimary(handler("a", true));
        chain.addPrimary(handler("b", false));
        chain.addSecondary(handler("s1", true));
        chain.addSecondary(handler("s2", false));

        // "a" consumes, so "b" and the delegate are skipped. The secondaries still run, and "s1"
        // consumes, so "s2" is skipped.
        chain.mousePressed(event(MouseEvent.MOUSE_PRESSED));

        assertEquals(List.of("a.drag", "s1.drag"), calls);
    }

    @Test
    void delegateRunsWhenNoPrimaryConsumes() {
        MouseListenerChain chain = chain();
        chain.addPrimary(handler("a", false));

        // The release goes to handleMove, and because "a" did not consume, the delegate runs after
        // it.
        chain.mouseReleased(event(MouseEvent.MOUSE_RELEASED));

        assertEquals(List.of("a.move", "delegate"), calls);
    }

    @Test
    void eventsReachTheHandlerMethodsTheToolsAreWrittenFor() {
        // The chain is built with a null delegate, and the test still passes with only the
        // handler's calls recorded, even though h never consumes.
        MouseListenerChain chain = new MouseListenerChain(null);
        chain.addPrimary(handler("h", false));
        // Registering the chain on the panel means dispatchEvent delivers the events through AWT's
        // normal listener path.
        canvas.addMouseListener(chain);

        canvas.dispatchEvent(event(MouseEvent.MOUSE_PRESSED));
        canvas.dispatchEvent(event(MouseEvent.MOUSE_RELEASED));
        canvas.dispatchEvent(event(MouseEvent.MOUSE_CLICKED));

        assertEquals(List.of("h.drag", "h.move", "h.press"), calls);
    }

    @Test
    void withChainFlagEveryPrimaryRunsAndTheLastResultDecidesTheDelegate() {
        MouseListenerChain chain = chain();
        chain.addPrimary(handler("a", true));
        chain.addPrimary(handler("b", false));
        // With the flag set, "b" runs even though "a" consumed. "b" runs last and returns false,
        // so the delegate runs as well.
        HandlerBase.chainFlag = true;
        try {
            chain.mousePressed(event(MouseEvent.MOUSE_PRESSED));
        } finally {
            HandlerBase.chainFlag = false;
        }

        assertEquals(List.of("a.drag", "b.drag", "delegate"), calls);
    }
}
