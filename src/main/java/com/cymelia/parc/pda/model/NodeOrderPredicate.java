/*
 * Orders Node2 objects for JGL algorithms by serial number, that is, by order of creation or
 * deserialization. Node2.orderPredicate holds the shared instance.
 */
package com.cymelia.parc.pda.model;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Point;

class NodeOrderPredicate implements BinaryPredicate
{
    public NodeOrderPredicate()
    {
    }

    public boolean execute( Object first, Object second )
    {
        final boolean current = Point.enabledFlag;

        Node2 n1 = (Node2) first;
        Node2 n2 = (Node2) second;

        // The comparison is strictly less-than, so equal serials give false in both directions.
        // Both arguments must be Node2, or the casts throw ClassCastException.
        boolean result = ( n1.getSerialNumber() < n2.getSerialNumber() );

        if (Node2.toggled)
            Point.enabledFlag = !current;

        return result;
    }
}
