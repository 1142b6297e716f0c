/*
 * Sets one flag in each of the three flag arrays of a MatchFlags, then grows and shrinks it and
 * checks which flags survive.
 */
package com.cymelia.parc.pda.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The per-element flags of a match, which Match resizes to the number of its labels. */
class MatchFlagsTest {

    @Test
    void resizeKeepsTheFlagsItHadWhenGrowingAndShrinking() {
        MatchFlags flags = new MatchFlags(2);
        flags.nodeFlags[2] = true;
        flags.pairFlags[1][0] = true;
        flags.orderFlags[2][1] = true;

        // Growing to 6 keeps all three set flags, and the newly added entries, such as
        // pairFlags[5][5], start false.
        flags.resize(6);
        assertEquals(6, flags.size());
        assertTrue(flags.nodeFlags[2]);
        assertTrue(flags.pairFlags[1][0]);
        assertTrue(flags.orderFlags[2][1]);
        assertFalse(flags.pairFlags[5][5]);

        // Shrinking back to 2 still keeps pairFlags[1][0], which lies inside the smaller size.
        flags.resize(2);
        assertEquals(2, flags.size());
        assertTrue(flags.pairFlags[1][0]);
    }
}
