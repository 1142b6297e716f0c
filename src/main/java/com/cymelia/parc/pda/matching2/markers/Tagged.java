/*
 * Declares no members, so implementing it adds a type but no behaviour.
 */
package com.cymelia.parc.pda.matching2.markers;

public interface Tagged {

}
