package com.cymelia.parc.pda.display.layout;

public class Taggable {
}
