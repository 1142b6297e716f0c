package com.cymelia.parc.pda.layout;

// Marker interface.
public interface Tagged
{
}
