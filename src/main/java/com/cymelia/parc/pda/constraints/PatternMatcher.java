/*
 * Starts a search state from a MatchNode built on the source feature node, keeping the target
 * graph and scorer for the search.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.MatchWeights;

import routing.SearchState;

public class PatternMatcher extends SearchState {

	protected DataGraph graph;
	protected MatchWeights matcher;

	public static boolean flag = false;
	protected static double scale = 1.5d;

	public PatternMatcher(FeatureNode source, DataGraph target,
			MatchWeights scorer) {
		bestSolution = new MatchNode(source);
		graph = target;
		matcher = scorer;
	}

}
