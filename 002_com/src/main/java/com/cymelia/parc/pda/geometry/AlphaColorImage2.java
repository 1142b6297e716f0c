package com.cymelia.parc.pda.geometry;

public class AlphaColorImage2 {
}
