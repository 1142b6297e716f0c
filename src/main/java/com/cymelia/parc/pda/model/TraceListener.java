/*
 * Callback that Node2.link registers to receive each traced toString text.
 */
package com.cymelia.parc.pda.model;

public interface TraceListener
{
    void onTrace( Node2 node, String message );
}
