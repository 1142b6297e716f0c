/*
 * Orders Blob items by delegating to Blob.compareByAngle; non-Blob arguments fail the cast.
 */
package com.cymelia.parc.pda.matching2;

import app.codec.ItemOrder;

public class BlobComparator implements ItemOrder {
    public int compare(Object obj1, Object obj2) {
        return ((Blob) obj1).compareByAngle((Blob) obj2);
    }
}
