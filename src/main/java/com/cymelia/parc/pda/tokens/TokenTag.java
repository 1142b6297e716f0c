package com.cymelia.parc.pda.tokens;

/**
 * Marker interface for token tags.
 */
public interface TokenTag {
}
