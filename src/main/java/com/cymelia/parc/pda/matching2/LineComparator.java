/*
 * Orders Line items by delegating to Line.compareByLength; other types fail the cast.
 */
package com.cymelia.parc.pda.matching2;

import app.codec.ItemOrder;

public class LineComparator implements ItemOrder {
    public int compare(Object obj1, Object obj2) {
        return ((Line) obj1).compareByLength((Line) obj2);
    }
}
