/*
 * Builds the same search tables and starting configuration as MatchSearch from identical inputs,
 * differing only in that randomTies is set false afterwards.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.MatchWeights;

import java.util.Vector;

public class ExactMatchSearch extends MatchSearch {

	public ExactMatchSearch(WordGraph context, DataGraph target,
			Vector edges, Vector fixedPairs,
			MatchWeights scorer, FeatureScorer[] rules) {
		super(context, target, edges, fixedPairs, scorer, rules);
		randomTies = false;
	}

}
