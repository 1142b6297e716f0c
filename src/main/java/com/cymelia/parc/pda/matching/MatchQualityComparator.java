/*
 * Orders Match objects by ascending score, reading the score field directly and returning -1, 0 or
 * 1; scores 0.5 and 0.8 give -1, so lower scores sort first.
 */
package com.cymelia.parc.pda.matching;

import java.util.Comparator;

final class MatchQualityComparator implements Comparator {
	MatchQualityComparator() {
	}

	public int compare(Object first, Object second) {
		double firstScore = ((Match) first).score;
		double secondScore = ((Match) second).score;
		return firstScore == secondScore ? 0 : firstScore < secondScore ? -1 : 1;
	}
}
