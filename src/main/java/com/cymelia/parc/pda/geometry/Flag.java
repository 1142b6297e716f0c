/*
 * Empty interface declaring no methods, usable only as a type tag.
 */
package com.cymelia.parc.pda.geometry;

public interface Flag {
}
