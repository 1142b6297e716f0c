/*
 * Declares no members, so implementing it adds only the type itself.
 */
package com.cymelia.parc.pda.tokens;

public interface TokenMarker
{
}
