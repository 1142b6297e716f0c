/*
 * Registers a MouseMotionListenerChain on a panel and sends it dragged and moved events with
 * dispatchEvent, recording which handler methods and delegate methods run. Each test calls
 * registeredChain once, so the panel carries exactly one motion listener. The tests cover one tool
 * that consumes, a chain with no handlers, and two secondaries that do not consume.
 */
package com.cymelia.parc.pda.gui.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The canvas's motion chain as the canvas registers it: drags go to the handlers' handleMove,
 * moves to handleDrag, the delegate (the canvas's own motion handler) only when no primary
 * consumed the event.
 */
class MouseMotionListenerChainTest {

    private final List<String> calls = new ArrayList<>();
    private final JPanel canvas = new JPanel();

    /**
     * Both methods log the handler's name with a suffix for the method and return the same
     * consumes value.
     */
    private MouseMotionHandler handler(String name, boolean consumes) {
        return new MouseMotionHandler() {
            public boolean handleMove(MouseEvent e) { calls.add(name + ".move"); return consumes; }
            public boolean handleDrag(MouseEvent e) { calls.add(name + ".drag"); return consumes; }
        };
    }

    /**
     * The chain object itself is registered before it is returned, so handlers added to it
     * afterwards still receive the panel's events.
     */
    private MouseMotionListenerChain registeredChain() {
        MouseMotionListenerChain chain = new MouseMotionListenerChain(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) { calls.add("delegate.dragged"); }
            public void mouseMoved(MouseEvent e) { calls.add("delegate.moved"); }
        });
        canvas.addMouseMotionListener(chain);
        return chain;
    }

    private void send(int id) {
        // The event is at (3, 4) with a click count of 0 and is not a popup trigger.
        canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, 0, 3, 4, 0, false));
    }

    @Test
    void dragReachesAToolAddedToTheRegisteredChain() {
        registeredChain().addPrimary(handler("tool", true));

        send(MouseEvent.MOUSE_DRAGGED);
        send(MouseEvent.MOUSE_MOVED);

        // The tool consumes both events, so the delegate logs nothing.
        assertEquals(List.of("tool.move", "tool.drag"), calls);
    }

    @Test
    void withoutToolsTheDelegateGetsTheMotion() {
        registeredChain();

        send(MouseEvent.MOUSE_DRAGGED);
        send(MouseEvent.MOUSE_MOVED);

        assertEquals(List.of("delegate.dragged", "delegate.moved"), calls);
    }

    @Test
    void dragNotifiesOnlyTheFirstSecondaryWhateverItReturns() {
        MouseMotionListenerChain chain = registeredChain();
        chain.addSecondary(handler("observer", false));
        chain.addSecondary(handler("other", false));

        // "observer" returns false, yet "other" is never called on a drag. Only the first
        // secondary is notified, and it is notified after the delegate.
        send(MouseEvent.MOUSE_DRAGGED);

        assertEquals(List.of("delegate.dragged", "observer.move"), calls);
    }
}
