/*
 * Node of a search tree that grows paths from link to link. The root constructor anchors at the
 * start or end of a source path, gathers the candidate next tokens sorted by a comparator chosen
 * from the start and end indexes of searchParams, and scores the front candidate. expand turns
 * that candidate into a child node and moves this node on to its next candidate, so repeated calls
 * visit the candidates in sorted order. Child nodes rebuild their path history by walking the
 * parentNode chain, and isOnPath walks the same chain to keep a path from being entered twice.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.ClosureJunctionAssertionLink;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class SearchNode extends Node2 {

	public RangedToken searchParams; // search params
	public DList candidates; // possible next tokens
	public SearchNode parentNode; // parent node
	public Pathed source; // source path
	public Pathed origin; // origin path of search tree
	public NestedToken anchor; // anchor token for next lookup
	public DList pathTokens; // path at this level
	public DList pathSources; // source path at this level
	public DList sortedSources; // sorted source path at this level
	public boolean reversed; // searching toward start of paths
	public int depth; // number of hops from root
	public float cost; // cost on link to next
	public float gain; // accumulated gain at this point
	public float decay; // propagated decay at this point
	public NestedToken nextToken; // candidate next token
	public float score; // cost attached to candidate token
	public float accumulated; // decayed accumulated score

	public static boolean traceEnabled = false;
	public static final BinaryPredicate startStartComparator = new LinkEndComparator();
	public static final BinaryPredicate startEndComparator = new LinkStartComparator();
	public static final BinaryPredicate endStartComparator = new LinkTailComparator();
	public static final BinaryPredicate endEndComparator = new LinkHeadComparator();

	// ------------------------------
	// Public
	// ------------------------------

	public SearchNode(final Pathed source, final RangedToken searchParams, final int target) {
		// Root node. Bumps the shared ContactToken.countI counter, as expand does for each child
		// it creates.
		ContactToken.countI++;
		this.source = source;
		this.searchParams = searchParams;
		// A selected searchParams gives the root a link cost of 0; any other gives 100000.
		if (searchParams.isSelected())
			cost = 0;
		else
			cost = 100000.0F;
		parentNode = null;
		depth = 1;
		gain = 1;
		decay = 1;

		// target 0 searches backward from the start anchor; any other value searches forward from
		// the end anchor.
		if (target == 0) {
			reversed = true;
			anchor = this.source.getStartAnchor();
		} else {
			reversed = false;
			anchor = this.source.getEndAnchor();
		}
		candidates = collectCandidates(anchor, searchParams);
		// With no candidates nextToken stays null, which makes expand return null at once.
		if (candidates == null || candidates.size() == 0) {
			nextToken = null;
			score = 0;
			accumulated = score;
		} else {
			nextToken = (NestedToken) candidates.front();
			score = computeCost(anchor, nextToken, this.searchParams);
			accumulated = score;
		}
		pathTokens = new DList();
		pathSources = new DList();
		sortedSources = new DList();
		// The root is its own origin, and its path lists stay empty.
		origin = source;
	}

	/**
	 * Child node: takes searchParams from the parent and leaves candidates unset; expand fills
	 * them in after construction.
	 */
	public SearchNode(final Pathed path, final SearchNode parentNode, final int depth, final float gain,
			final float decay, final NestedToken anchor) {
		this.source = path;
		this.parentNode = parentNode;
		this.searchParams = parentNode.searchParams;
		this.depth = depth;
		this.gain = gain;
		this.decay = decay;
		this.anchor = anchor;

		pathTokens = new DList();
		pathSources = new DList();
		sortedSources = new DList();
		// Walking from this node up to the root and inserting each entry at the front leaves the
		// lists in root-first order. The root entries are then taken as origin and removed, so the
		// lists cover depth 2 and below. Example: root R, child C, grandchild G gives pathSources
		// [C.source, G.source] and origin R.source.
		SearchNode temp = this;
		while (temp != null) {
			pathTokens.insert(0, temp.anchor);
			pathSources.insert(0, temp.source);
			sortedSources.insert(0, temp.source);
			temp = temp.parentNode;
		}
		origin = (Pathed) pathSources.at(0);
		pathTokens.remove(0);
		pathSources.remove(0);
		sortedSources.remove(0);
		Sorting.sort(sortedSources, orderPredicate);
	}

	public SearchNode expand(final DList focusSet) {
		// Turns the current candidate into a child node and advances this node to its next
		// candidate. Returns null when there is nothing to expand.

		SearchNode expanded = null;

		// No candidate left: logs and returns null without changing state.
		if (nextToken == null) {
			Logger.log(decodeString("") + toString() + decodeString(""));
			return null;
		}
		// A candidate whose owning path already appears on the chain from this node to the root is
		// refused and left in place.
		if (isOnPath((Pathed) nextToken.getOwner(), this)) {
			if (ContactToken.debug2)
				Logger.log(decodeString("") + source.toString()
						+ decodeString(""));
			return null;
		}
		if (ContactToken.debug2) {
			Logger.log(decodeString("") + this.toString() + decodeString("") + nextToken.toString()
					+ decodeString(""));
			TokenDisplay.displayList(focusSet);
		}
		// A candidate whose parent is in focusSet is dropped, and the next one is scored and tried
		// by recursion; its accumulated score is score times decay, capped at 1.
		if (focusSet.contains(nextToken.getParent())) {
			candidates.remove(0);
			if (candidates.size() == 0) {
				nextToken = null;
				score = 0;
				accumulated = score;
				return null;
			} else {
				nextToken = (NestedToken) candidates.front();
				score = computeCost(anchor, nextToken, searchParams);
				accumulated = FloatMath.min(1f, score * decay);
				return expand(focusSet);
			}
		}
		// The child gets the current score as its gain, the current accumulated score as its decay
		// and the candidate's parent as its anchor.
		final NestedToken nextAnchor = nextToken.getParent();
		expanded = new SearchNode((Pathed) nextToken.getOwner(), this, depth + 1, score,
				accumulated, nextAnchor);
		ContactToken.countI++;
		expanded.candidates = collectCandidates(nextAnchor, searchParams);
		// A child without candidates keeps a null nextToken, so expanding it returns null.
		if (expanded.candidates != null && expanded.candidates.size() > 0) {
			expanded.nextToken = (NestedToken) expanded.candidates.front();
			// 0.02-depth*0.001: small score bonus that shrinks with depth
			expanded.score = computeCost(nextAnchor, expanded.nextToken, searchParams) + 0.02f
					- (0.001f * expanded.depth);
			// Example at depth 3 with link cost 0.5: score is 0.5 + 0.02 - 0.003 = 0.517, and with
			// this node's accumulated at 0.8 the child's accumulated is min(1, 0.4136) = 0.4136.
			expanded.accumulated = FloatMath.min(1f, expanded.score * accumulated);
		}
		// This node then drops the expanded candidate and scores the next one, so each call
		// advances by exactly one candidate.
		candidates.remove(0);
		if (candidates.size() == 0) {
			nextToken = null;
			score = 0;
			accumulated = score;
		} else {
			nextToken = (NestedToken) candidates.front();
			score = computeCost(anchor, nextToken, searchParams);
			accumulated = FloatMath.min(1f, score * decay);
		}

		return expanded;
	}

	/**
	 * Returns the cost on the first relation from from whose target is to. endIndex 0 picks an
	 * inside cost and 1 an outside cost; startIndex 0 picks clockwise and any other value
	 * counterclockwise. Example: endIndex 1, startIndex 0 gives getOutsideCW. With no matching
	 * link, or any other endIndex, the result is 0.
	 */
	public static float computeCost(final NestedToken from, final NestedToken to,
			final RangedToken searchParams) {
		ClosureJunctionAssertionLink link;

		final int side1 = searchParams.getStartIndex();
		final OrderedSet relations = from.findRelationsOfType(decodeString(""));
		if (relations == null)
			return 0f;
		final Enumeration enumeration = relations.elements();
		while (enumeration.hasMoreElements()) {
			link = (ClosureJunctionAssertionLink) enumeration.nextElement();
			if (link.getTarget() != to)
				continue;
			if (searchParams.getEndIndex() == 0) {
				if (side1 == 0)
					return link.getInsideCW();
				else
					return link.getInsideCCW();
			} else if (searchParams.getEndIndex() == 1) {
				if (side1 == 0)
					return link.getOutsideCW();
				else
					return link.getOutsideCCW();
			} else
				Logger.log(decodeString("") + searchParams.getEndIndex());
		}
		return 0f;
	}

	/**
	 * Compares sources by reference, starting with temp itself and walking parentNode up to the
	 * root.
	 */
	public static boolean isOnPath(final Pathed path, SearchNode temp) {
		while (temp != null) {
			if (temp.source == path) {
				return true;
			}
			temp = temp.parentNode;
		}
		return false;
	}

	/**
	 * Sums getSize over the sources from this node up to the root; every source must be a
	 * CurvilinearObject, and a null source adds 0 and ends the sum there.
	 */
	public float getTotalLength() {
		if (source == null)
			return 0;
		if (parentNode == null)
			return ((CurvilinearObject) source).getSize();
		else
			return ((CurvilinearObject) source).getSize() + parentNode.getTotalLength();
	}

	/**
	 * Returns null, not an empty list, when node has no relations of the type; otherwise the link
	 * targets in sorted order. The (endIndex, startIndex) pair picks the comparator: (0,0)
	 * startStart, (0,1) startEnd, (1,0) endStart, (1,1) endEnd. Any other pair is logged and left
	 * in enumeration order.
	 */
	public static DList collectCandidates(final NestedToken node, final RangedToken searchParams) {
		DList result = new DList();
		final DList temp = new DList();
		OrderedSet links;

		links = node.findRelationsOfType(decodeString(""));
		if (links == null)
			return null;
		Enumeration enumeration = links.elements();
		while (enumeration.hasMoreElements())
			temp.add(enumeration.nextElement());
		if (searchParams.getEndIndex() == 0 && searchParams.getStartIndex() == 0) {
			Sorting.sort(temp, startStartComparator);
		} else if (searchParams.getEndIndex() == 0
				&& searchParams.getStartIndex() == 1) {
			Sorting.sort(temp, startEndComparator);
		} else if (searchParams.getEndIndex() == 1
				&& searchParams.getStartIndex() == 0) {
			Sorting.sort(temp, endStartComparator);
		} else if (searchParams.getEndIndex() == 1 && searchParams.getStartIndex() == 1) {
			Sorting.sort(temp, endEndComparator);
		} else
			Logger.log(decodeString(""));
		enumeration = temp.elements();
		while (enumeration.hasMoreElements())
			result.add(((ClosureJunctionAssertionLink) enumeration.nextElement()).getTarget());
		return result;
	}

	// ------------------------------
	// Public-Private Methods
	// ------------------------------

	private static String decodeString(String str) {
		// XORs each character with one of five fixed characters chosen by its index mod 5, so
		// running the output through again returns the input.
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch;
			switch (i % 5) {
			case 0:
				ch = 'K';
				break;
			case 1:
				ch = 'm';
				break;
			case 2:
				ch = '(';
				break;
			case 3:
				ch = '\020';
				break;
			default:
				ch = 'P';
				break;
			}
			chars[i] = (char) (ch ^ chars[i]);
		}
		return new String(chars);
	}

}
