package com.cymelia.parc.pda.tokens;

/**
 * Marker interface for token flags.
 */
public interface TokenFlag {
}
