package com.cymelia.parc.pda.matching;

import com.cymelia.parc.pda.constraints.WordGraph;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Makes the matches and patterns of the matching workbench: a match that takes in a whole data
 * graph, the word graph (pattern) that a match describes, and the default matcher flags.
 */
public class MatchFactory {

	/** Matcher flags with their default settings and no element tables. */
	public static MatchFlags defaultFlags() {
		return new MatchFlags();
	}

	/**
	 * A match of every line, arc and blob of a graph and of every pair of linked ends, with the
	 * pattern that describes it under the given name.
	 */
	public static Match create(String name, DataGraph graph, MatchFlags flags) {
		Match match = new Match(new int[graph.getLineIndex() + 1], new Vertex[0], graph,
				new WordGraph(name));
		match.setMatched(new Vector[] {graph.getAllEndPairs(), new Vector()});
		match.setExtra(new Vector[] {graph.buildCurveEndPairs(), new Vector()});
		match.tally = new MatchWeights();
		match.flags = flags;
		match.buildPattern();
		match.commit();
		return match;
	}

	/**
	 * The word graph of a match, named after its current pattern: a word for each matched line,
	 * arc or blob, whose arguments are its vertices in order, and a link for each matched pair of
	 * linked ends. The match is labelled with the new words: its ids map the level of each
	 * element to its word, and its elements hold the vertex of each node.
	 */
	public static WordGraph createLabeling(Match match) {
		String name = match.labeling == null ? "" : match.labeling.getName();
		WordGraph pattern = new WordGraph(name);
		int[] ids = new int[match.graph.getLineIndex() + 1];
		Vector nodes = new Vector();
		Hashtable words = new Hashtable();
		Hashtable positions = new Hashtable();

		Vector elements = match.getMatched();
		for (int i = 0; i < elements.size(); i++) {
			MatchElement element = (MatchElement) elements.elementAt(i);
			if (element.isPairEnd()) continue;
			EndPair pair = element.endPair;
			Vector vertices = new Vector();
			if (pair.startEndpoint != null) vertices.addElement(pair.startEndpoint);
			if (pair.interiorPoints != null) vertices.addAll(pair.interiorPoints);
			if (pair.endEndpoint != null) vertices.addElement(pair.endEndpoint);
			if (vertices.isEmpty()) continue;

			int level = element.getLevel();
			String word = wordName(match, name, level, pattern);
			int wordIndex = pattern.getWordNameVector().size();
			if (element.isTypeEight()) pattern.addNaryWord(word, vertices.size());
			else if (element.isTypeSix()) pattern.addNaryEdge(word, vertices.size());
			else pattern.addChainWord(word, vertices.size() - 2);
			if (level >= 0 && level < ids.length) ids[level] = wordIndex + 1;

			for (int k = 0; k < vertices.size(); k++) {
				Object vertex = vertices.elementAt(k);
				nodes.addElement(vertex);
				words.put(vertex, word);
				positions.put(vertex, new Integer(k + 1));
			}
		}

		Vector links = match.getExtraMatched();
		for (int i = 0; links != null && i < links.size(); i++) {
			EndPair pair = ((MatchElement) links.elementAt(i)).endPair;
			String startWord = (String) words.get(pair.startEndpoint);
			String endWord = (String) words.get(pair.endEndpoint);
			if (startWord == null || endWord == null || pair.startEndpoint == pair.endEndpoint) continue;
			pattern.addLink(startWord, ((Integer) positions.get(pair.startEndpoint)).intValue(),
					endWord, ((Integer) positions.get(pair.endEndpoint)).intValue());
		}

		match.ids = ids;
		match.elements = new Vertex[nodes.size()];
		nodes.copyInto(match.elements);
		match.setLabels(pattern.getWordNames());
		match.stringCache = null;
		return pattern;
	}

	/** The word of an element: the label it has in the match, or the pattern name and its level. */
	static String wordName(Match match, String name, int level, WordGraph pattern) {
		String word = name + "." + level;
		if (match.labels != null && level >= 0 && level < match.ids.length) {
			int id = match.ids[level];
			if (id > 0 && id <= match.labels.length
					&& !pattern.getWordNameVector().contains(match.labels[id - 1])) {
				word = match.labels[id - 1];
			}
		}
		return word;
	}
}
