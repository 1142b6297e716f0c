/*
 * Mutable pair of public float X and Y offsets with no behaviour.
 */
package com.cymelia.parc.pda.tokens;

public class Offset {
    public float offsetX;
    public float offsetY;
}
