/*
 * Orders SortableSegment items by their x position through compareByX, the second segment order.
 */
package com.cymelia.parc.pda.matching2;

import app.codec.ItemOrder;

public class SecondaryComparator implements ItemOrder {
    public int compare(Object obj1, Object obj2) {
        return ((SortableSegment) obj1).compareByX((SortableSegment) obj2);
    }
}
