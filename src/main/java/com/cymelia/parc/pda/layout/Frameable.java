/*
 * Extends Bounds without adding members; it still offers only width, height and style.
 */
package com.cymelia.parc.pda.layout;

public interface Frameable extends Bounds
{
}
