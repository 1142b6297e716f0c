package com.cymelia.parc.pda.geometry;

/**
 * An empty marker interface.
 */
public interface Marker {
}
