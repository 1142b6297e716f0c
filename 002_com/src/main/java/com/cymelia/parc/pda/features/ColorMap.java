package com.cymelia.parc.pda.features;

public class ColorMap {
}
