package com.cymelia.parc.pda.tokens;

/**
 * Marks a component that lays out tokens on the page.
 */
public interface Topology {
}
