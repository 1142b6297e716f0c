/*
 * Acts as a JGL ordering test for Node2 values: it compares the float each one's measure returns
 * for the stored column and row, and answers true only when the first is strictly smaller, so
 * equal measures count as unordered.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.model.Node2;

public class CellComparator implements BinaryPredicate {
    int column, row;
    final ElementMenu owner;

    public CellComparator(ElementMenu owner, int column, int row) {
        this.owner = owner;
        this.column = column;
        this.row = row;
    }

    /**
     * Both inputs must be Node2 or the cast throws ClassCastException; for example measures 2.5
     * and 2.5 give false in either order.
     */
    public boolean execute(Object input1, Object input2) {
        float coord1 = ((Node2) input1).measure(column, row);
        float coord2 = ((Node2) input2).measure(column, row);
        if (coord1 < coord2) { return true; }
        return false;
    }
}
