/*
 * Integer width and height plus the Appearance that styles the item.
 */
package com.cymelia.parc.pda.layout;

public interface Sized
{
    int width();

    int height();

    Appearance style();
}
