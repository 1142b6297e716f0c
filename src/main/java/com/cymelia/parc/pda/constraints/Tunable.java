/*
 * Declares an empty interface that ScaleSettings implements as a marker.
 */
package com.cymelia.parc.pda.constraints;

public interface Tunable {
}
