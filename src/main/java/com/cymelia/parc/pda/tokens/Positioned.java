package com.cymelia.parc.pda.tokens;

/**
 * Something with an x and y position.
 */
public interface Positioned {
    float getX();
    float getY();
}
