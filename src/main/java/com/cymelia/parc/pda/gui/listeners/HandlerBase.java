/*
 * Base of every handler type; it holds the listener chain a handler is in, which handlers use to
 * remove themselves.
 */
package com.cymelia.parc.pda.gui.listeners;

public abstract class HandlerBase {
    protected ListenerChainBase adapter;
    public static boolean chainFlag = false;

    public ListenerChainBase getAdapter() {
        return adapter;
    }

    protected void setAdapter(ListenerChainBase adapter) {
        this.adapter = adapter;
    }
}
