/*
 * Sorts Match objects by ascending score: 0.2 against 0.5 gives -1, and equal scores give 0.
 */
package com.cymelia.parc.pda.matching2;

import java.util.Comparator;

final class MatchScoreComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        double f1 = ((Match) obj1).score;
        double f2 = ((Match) obj2).score;
        return f1 == f2 ? 0 : (f1 < f2 ? -1 : 1);
    }
}
