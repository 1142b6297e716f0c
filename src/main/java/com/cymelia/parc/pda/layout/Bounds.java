/*
 * Extends Sized without adding members, so a Bounds exposes only width, height and style.
 */
package com.cymelia.parc.pda.layout;

public interface Bounds extends Sized
{
}
