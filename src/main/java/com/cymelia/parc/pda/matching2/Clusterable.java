/*
 * Declares no members, so implementing it tags a type without adding behavior.
 */
package com.cymelia.parc.pda.matching2;

public interface Clusterable {

}
