/*
 * Orders DataGraph items through DataGraph.compareByCount; other argument types fail the cast.
 */
package com.cymelia.parc.pda.matching2;

import app.codec.ItemOrder;

public class DataGraphComparator implements ItemOrder {
    public int compare(Object obj1, Object obj2) {
        return ((DataGraph) obj1).compareByCount((DataGraph) obj2);
    }
}
