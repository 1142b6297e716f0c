/*
 * Prepares a search state for matching a model against a target graph, starting with an infinite
 * best score and no best state, and a limit of 3000 when GraphMatcher reports normalized values or
 * 900000 otherwise.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.GraphMatcher;
import com.cymelia.parc.pda.matching.MatchWeights;
import com.cymelia.parc.pda.util.PdaUtils;

import routing.SearchState;

import java.util.Vector;

public class ModelMatcher extends SearchState {

	protected DataGraph graph;
	protected MatchWeights matcher;
	protected double bestScore;
	protected MatchKey bestState;
	protected double limit;
	protected int depth;

	public static boolean trace2 = false;
	protected static boolean verbose = PdaUtils.cpuCount() > 1;

	public ModelMatcher(Vector model, DataGraph target, MatchWeights scorer,
			int inclination, int[] stamps) {
		// Given stamps are used as is; otherwise depth above 1 gets a zeroed array with one slot
		// per line index, and depth 1 or less gets null.
		bestSolution = new MatchKey(model, target,
				stamps != null ? stamps : inclination > 1 ? new int[target
						.getLineIndex() + 1] : null);
		graph = target;
		matcher = scorer;
		bestScore = Double.POSITIVE_INFINITY;
		bestState = null;
		depth = inclination;
		limit = GraphMatcher.isNormalized() ? 3000d : 900000d;
	}

}
