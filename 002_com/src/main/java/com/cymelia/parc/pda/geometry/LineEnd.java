package com.cymelia.parc.pda.geometry;

public class LineEnd {
}
