/*
 * JGL ordering predicate over ClosureJunctionAssertionLink objects. Links with a higher
 * inside-clockwise value come first. On a tie, the link whose target angle has the smaller signed
 * offset from the reversed source direction comes first.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.relations.ClosureJunctionAssertionLink;

class LinkEndComparator implements BinaryPredicate {

    public LinkEndComparator() {}

    /**
     * The predicate used to compare <b>arg1</b> with <b>arg2</b>
     */
    @Override
    public boolean execute(Object arg1, Object arg2) {
        // The casts require both arguments to be ClosureJunctionAssertionLink instances whose
        // source and target are SimpleEndTokens.
        if (((ClosureJunctionAssertionLink) arg1).getInsideCW() != ((ClosureJunctionAssertionLink) arg2).getInsideCW()) {
            return ((ClosureJunctionAssertionLink) arg1).getInsideCW() > ((ClosureJunctionAssertionLink) arg2).getInsideCW();
        } else {
            SimpleEndToken pt1 = (SimpleEndToken) ((ClosureJunctionAssertionLink) arg1).getSource();
            SimpleEndToken ct1 = (SimpleEndToken) ((ClosureJunctionAssertionLink) arg1).getTarget();
            SimpleEndToken ct2 = (SimpleEndToken) ((ClosureJunctionAssertionLink) arg2).getTarget();
            // target angles relative to the reversed source angle
            float baseAngle = pt1.getX4() + 3.1415927F;
            // Only the first link's source sets the base, so both targets are measured from one
            // direction; the signed comparison orders the offsets from most negative upward.
            float z1 = GeometryUtils.halfTurnAngle(ct1.getX4(), baseAngle) - baseAngle;
            float z2 = GeometryUtils.halfTurnAngle(ct2.getX4(), baseAngle) - baseAngle;
            return (z1 < z2);
        }
    }

}
