package com.cymelia.parc.pda.gui.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The handler bookkeeping that the tools rely on: a handler finds the chain it sits in through
 * its adapter and removes itself there; a prepended handler runs before the installed ones.
 */
class ListenerChainBaseTest {

    private final List<String> calls = new ArrayList<>();

    private MouseHandler handler(String name) {
        return new MouseHandler() {
            public boolean handleDrag(MouseEvent e) {
                calls.add(name);
                return true;
            }
        };
    }

    @Test
    void handlerRemovesItselfThroughItsAdapter() {
        MouseListenerChain chain = new MouseListenerChain(null);
        MouseHandler tool = handler("tool");
        chain.addPrimary(tool);
        assertSame(chain, tool.getAdapter());

        tool.getAdapter().removePrimary(tool);

        assertNull(tool.getAdapter());
        assertEquals(0, chain.getPrimaryChain().size());
    }

    @Test
    void prependedHandlerTakesTheEventBeforeInstalledOnes() {
        MouseListenerChain chain = new MouseListenerChain(null);
        chain.addPrimary(handler("installed"));
        chain.prependPrimary(handler("mode"));

        chain.mousePressed(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false));

        assertEquals(List.of("mode"), calls);
    }
}
