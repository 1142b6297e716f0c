/*
 * Sorts three matches with ImageUtils.sortedVector and a MatchComparator, and checks that the
 * highest score comes first and that equal scores compare as 0.
 */
package com.cymelia.parc.pda.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.codec.ImageUtils;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The order in which the matching workbench lists the matches found (best score first). */
class MatchComparatorTest {

    /**
     * The match has an empty label array and null references; only its score is set, since the
     * comparator is expected to look at nothing else.
     */
    private static Match match(double score) {
        Match m = new Match(new int[0], null, null);
        m.score = score;
        return m;
    }

    @Test
    void matchesAreSortedByDescendingScore() {
        Match low = match(1), high = match(7), middle = match(3);
        Vector found = new Vector();
        found.add(low);
        found.add(high);
        found.add(middle);
        // The input order is 1, 7, 3; the result must be 7, 3, 1, with the same objects in the new
        // order.
        Vector sorted = ImageUtils.sortedVector(found, new MatchComparator());
        assertSame(high, sorted.elementAt(0));
        assertSame(middle, sorted.elementAt(1));
        assertSame(low, sorted.elementAt(2));
        // Two scores of 2 compare as 0, so equal matches keep no forced order.
        assertEquals(0, new MatchComparator().compare(match(2), match(2)));
    }
}
