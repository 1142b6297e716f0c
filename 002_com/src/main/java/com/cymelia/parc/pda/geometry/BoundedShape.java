package com.cymelia.parc.pda.geometry;

public class BoundedShape {
}
