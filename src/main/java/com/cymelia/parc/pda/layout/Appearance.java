/*
 * Read-only contract for a style: serial number, mode byte and RGBA color components.
 */
package com.cymelia.parc.pda.layout;

public interface Appearance
{
    int getSerialNumber();

    byte mode();

    float red();

    float green();

    float blue();

    float alpha();
}
