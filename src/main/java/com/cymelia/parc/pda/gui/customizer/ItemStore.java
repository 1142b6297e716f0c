package com.cymelia.parc.pda.gui.customizer;

import com.objectspace.jgl.SList;

/**
 * Common interface for storing items of type String
 */
public interface ItemStore {

    public void add(String toAdd);

    public SList getItems();

}
