/*
 * Keeps per-match state as ten scalar booleans plus flag tables indexed by node number, some per
 * node and some per pair of nodes. The sized constructor allocates every table with i + 1 slots
 * per dimension, the copying constructor takes another instance's scalar flags but starts with
 * fresh all-false tables, and resize reallocates all tables to a new size while keeping the
 * overlapping entries.
 */
package com.cymelia.parc.pda.matching;

import java.io.Serializable;

public class MatchFlags implements Serializable {
	public boolean fixed;
	public boolean locked;
	public boolean visited;
	public boolean matched;
	public boolean enabled;
	public boolean reversed;
	public boolean skipped;
	public boolean open;
	public boolean valid;
	public boolean splitFlag;
	public boolean nodeFlags[];
	public boolean edgeFlags[];
	public boolean pairFlags[][];
	public boolean linkFlags[][];
	public boolean crossFlags[][];
	public boolean conflictFlags[][];
	public boolean reachFlags[][];
	public boolean orderFlags[][];
	public boolean startFlags[];
	public boolean endFlags[];

	/**
	 * Leaves every array null; size and resize read nodeFlags.length and throw
	 * NullPointerException on such an instance.
	 */
	public MatchFlags() {
		fixed = false;
		locked = false;
		visited = false;
		matched = false;
		enabled = true;
		reversed = false;
		skipped = false;
		open = true;
		valid = true;
		splitFlag = false;
	}

	/**
	 * Tables have i + 1 slots, so indices 0 to i are valid; with i = 4, size() returns 5.
	 */
	public MatchFlags(int i) {
		this();
		nodeFlags = new boolean[i + 1];
		edgeFlags = new boolean[i + 1];
		linkFlags = new boolean[i + 1][i + 1];
		crossFlags = new boolean[i + 1][i + 1];
		pairFlags = new boolean[i + 1][i + 1];
		conflictFlags = new boolean[i + 1][i + 1];
		reachFlags = new boolean[i + 1][i + 1];
		orderFlags = new boolean[i + 1][i + 1];
		startFlags = new boolean[i + 1];
		endFlags = new boolean[i + 1];
	}

	/**
	 * Only the ten scalar flags are copied; the tables come from this(i) and are all false.
	 */
	public MatchFlags(MatchFlags matchflags, int i) {
		this(i);
		fixed = matchflags.fixed;
		locked = matchflags.locked;
		visited = matchflags.visited;
		matched = matchflags.matched;
		enabled = matchflags.enabled;
		reversed = matchflags.reversed;
		skipped = matchflags.skipped;
		open = matchflags.open;
		valid = matchflags.valid;
		splitFlag = matchflags.splitFlag;
	}

	public int size() {
		return nodeFlags.length;
	}

	/**
	 * resize(i) gives length i, not i + 1, so resize(size()) returns at once without reallocating.
	 */
	public void resize(int i) {
		boolean unrolled = Segment.unrolled;
		if (i == nodeFlags.length)
			return;
		boolean nodes[] = new boolean[i];
		boolean edges[] = new boolean[i];
		boolean start[] = new boolean[i];
		boolean end[] = new boolean[i];
		boolean pairs[][] = new boolean[i][i];
		boolean links[][] = new boolean[i][i];
		boolean crossings[][] = new boolean[i][i];
		boolean conflicts[][] = new boolean[i][i];
		boolean reachable[][] = new boolean[i][i];
		boolean order[][] = new boolean[i][i];
		// n is the overlap: growing from 5 to 8 keeps entries 0 to 4 and leaves 5 to 7 false,
		// while shrinking from 8 to 3 keeps only the 3 by 3 corner of each square table.
		int n = Math.min(i, nodeFlags.length);
		System.arraycopy(nodeFlags, 0, nodes, 0, n);
		System.arraycopy(edgeFlags, 0, edges, 0, n);
		System.arraycopy(startFlags, 0, start, 0, n);
		System.arraycopy(endFlags, 0, end, 0, n);
		int j = 0;
		boolean check = !unrolled;
		// Copies the first n entries of rows 0 to n - 1 of each square table, then, once j reaches
		// n, installs all ten new arrays together.
		for (;;) {
			if (check) {
				if (j < n) {
					check = false;
					continue;
				}
				nodeFlags = nodes;
				edgeFlags = edges;
				startFlags = start;
				endFlags = end;
				pairFlags = pairs;
				linkFlags = links;
				crossFlags = crossings;
				conflictFlags = conflicts;
				reachFlags = reachable;
				orderFlags = order;
				if (!unrolled)
					return;
			} else {
				System.arraycopy(pairFlags[j], 0, pairs[j], 0, n);
				System.arraycopy(linkFlags[j], 0, links[j], 0, n);
				System.arraycopy(crossFlags[j], 0, crossings[j], 0, n);
				System.arraycopy(conflictFlags[j], 0, conflicts[j], 0, n);
				System.arraycopy(reachFlags[j], 0, reachable[j], 0, n);
				System.arraycopy(orderFlags[j], 0, order[j], 0, n);
			}
			j++;
			check = true;
		}
	}
}
