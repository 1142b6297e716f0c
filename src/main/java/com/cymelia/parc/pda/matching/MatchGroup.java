/*
 * Groups Vectors of segments, ends, points, matches, graphs, lines and blobs with one MatchElement
 * in public fields; the constructor assigns nothing, so every field starts null.
 */
package com.cymelia.parc.pda.matching;

import java.util.Vector;

public class MatchGroup {

	public Vector segments;
	public Vector ends;
	public Vector points;
	public Vector matches;
	public Vector graphs;
	public Vector lines;
	public Vector blobs;
	public MatchElement element;

	public MatchGroup() {
	}
}
