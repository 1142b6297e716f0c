package com.cymelia.parc.pda.gui.menu;

/**
 * Holds the switch that the menu bars test while they build their menus.
 */
public class MenuFlags {
    public static boolean reversable;
}
