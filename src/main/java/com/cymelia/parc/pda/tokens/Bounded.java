/*
 * Adds a second coordinate pair, read through getX4 and getY4, to Positioned.
 */
package com.cymelia.parc.pda.tokens;

public interface Bounded extends Positioned
{
	float getX4();
    float getY4();
}
