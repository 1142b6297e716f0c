/*
 * Holds one solution of matching a pattern onto a data graph: which primary end pairs are matched
 * or unmatched, which secondary (extra) pairs are kept, and which label each level carries.
 * setMatched and setExtra wrap raw EndPairs in MatchElements owned by this match, then commit
 * sizes the flags and builds matchedByElement and mirror from those lists. flipMatch, keepVertex,
 * keepEdge and their opposites look elements up in those two maps, so commit must run after both
 * pair lists are set and before any edit. Labels are reached through ids: a positive id at a level
 * names labels[id-1], and zero means the level has no label.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ImageUtils;
import app.codec.IntVector;

import com.cymelia.parc.pda.constraints.WordGraph;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Match extends GeometryDataObject implements BoundsHolder
	{
	/**
	 * The graph this match lies on; its line index sizes the flags in commit, and addPoint
	 * forwards points to it unless batch is set.
	 */
	public DataGraph graph;
	public WordGraph labeling;
	/**
	 * Per-level label index, one-based: ids[level] = k points at labels[k-1], and 0 marks an
	 * unlabeled level.
	 */
	public int[] ids;
	public String[] labels = null;
	/**
	 * Matched vertices, compared by reference in containsNode; getLabelTable pairs elements[i]
	 * with the i-th node of labeling, so both must keep the same order.
	 */
	public Vertex[] elements;
	/**
	 * One state per label, set by setElementLabel and setElementType and read by isMarked;
	 * setLabels replaces it with zeros.
	 */
	public int[] labelState = null;
	public MatchWeights tally;
	public double score = 0.0d;
	public double[] weights;
	public double distance;
	/**
	 * The primary MatchElements, split into matched and unmatched; the edit methods move elements
	 * between the two lists.
	 */
	public Vector matched, unmatched;
	public Vector extraMatched, extraUnmatched;
	/**
	 * Built in setMatched and setExtra and read by rebuildMaps and findCandidate; later edits to
	 * the matched and unmatched lists do not rebuild these.
	 */
	Vector sharedPairs, secondaryPairs;
	/**
	 * When true, addPoint only shifts this match's bounds and does not forward the point to the
	 * graph.
	 */
	public boolean batch = false;
	/**
	 * matchedByElement maps each primary element to its MatchGroup; mirror links each secondary
	 * element to the element running the other way, in both directions.
	 */
	Hashtable matchedByElement, mirror;
	public MatchFlags flags;
	public int index = 0;
	public boolean accepted = false;
	private static final MatchQualityComparator ORDER = new MatchQualityComparator();
	/**
	 * Cached result of getLabelTable; it is rebuilt only after the field is set back to null.
	 */
	protected Hashtable stringCache;
	
	protected BoundingBoxDelegate bounds = new BoundingBoxDelegate();
	
	public Match(int[] iLabels, Vertex[] vMatches, DataGraph xG, WordGraph iState)	{
		ids = iLabels;
		graph = xG;
		labeling = iState;

		elements = vMatches;
		}

	/**
	 * labeling stays null until buildPattern or setPattern is called, and getStateName, dump and
	 * describe need it.
	 */
	public Match(int[] iLabels, Vertex[] vMatches, DataGraph xG)	{
		ids = iLabels;
		graph = xG;
		elements = vMatches;
		}

	public void setLabels(String[] labels)	{
		this.labels = labels;
		// A fresh int array, so every label starts in state 0.
		labelState = new int[labels.length];
		}

	/**
	 * m[0] holds the matched EndPairs and m[1] the unmatched ones; a null argument gives three
	 * empty lists.
	 */
	public void setMatched(Vector[] m)	{
		if(m != null)
			{
			matched = wrapElements(m[0]);
			unmatched = wrapElements(m[1]);
			sharedPairs = ImageUtils.concat(matched, unmatched);
			}
		else
			{
			matched = new Vector();
			unmatched = new Vector();
			sharedPairs = new Vector();
			}
		// Bounds come from the matched elements only and replace any earlier bounds.
		initBounds(matched);
		}

	/**
	 * Same split as setMatched but for the secondary pairs: x[0] kept, x[1] not kept.
	 */
	public void setExtra(Vector[] x)	{
		if(x != null)
			{
			extraMatched = wrapElements(x[0]);
			extraUnmatched = wrapElements(x[1]);
			secondaryPairs = ImageUtils.concat(extraMatched, extraUnmatched);
			}
		else
			{
			extraMatched = new Vector();
			extraUnmatched = new Vector();
			secondaryPairs = new Vector();
			}
		}

	/**
	 * Each EndPair gets a new MatchElement tied to this match, so the map keys built later belong
	 * to this match alone.
	 */
	Vector wrapElements(Vector pairs)	{
		Vector store = new Vector();
		int length = pairs.size();
		for(int i = 0; i < length; i++)	{
			EndPair next = (EndPair) pairs.elementAt(i);
			MatchElement neu = new MatchElement(next, this);
			store.addElement(neu);
			}
		return store;
		}

	/**
	 * Sorts a new array taken from the vector with MatchQualityComparator and returns it as a new
	 * Vector; the input vector keeps its order.
	 */
	public static Vector rankMatches(Vector in)	{		
		Object[] items = in.toArray();
		Arrays.sort(items, ORDER);
		return new Vector(Arrays.asList(items));
		}
		
	/**
	 * A new MatchFlags is built from the graph's line index; existing flags are resized only when
	 * their size differs from line index + 1 (line index 7 needs 8 slots).
	 */
	public void commit()	{		
		if(flags == null)	{
			flags = new MatchFlags(graph.getLineIndex());
			}
		else	{
			int needed = graph.getLineIndex()+1;
			if(flags.size() != needed) flags.resize(needed);
			}
		// Rebuilding here makes the maps match the current pair lists.
		rebuildMaps();		
		}

	public WordGraph buildPattern()	{
		// createLabeling replaces ids, elements and labels and clears stringCache before the new
		// pattern is rendered with tally.
		labeling = MatchFactory.createLabeling(this);
		labeling.render(tally);
		return labeling;
		}

	public void setPattern(WordGraph labeling)	{
		this.labeling = labeling;
		}

	public String getStateName()	{
		return labeling.getName();
		}

	public WordGraph getState()	{
		return labeling;
		}

	public String dump()	{
		// Renders only when no string is cached, so a stale cache is returned unchanged; describe
		// re-renders on every call.
		if(labeling.cachedString == null) labeling.render(tally);
		return labeling.getCachedString();
		}

	public String describe(String prefix)	{
		labeling.renderPrefixed(prefix, tally);
		return labeling.getCachedString();
		}

	public String toString()	{
		return encode("") + labeling.name + " " + ImageUtils.formatIntArray(ids);
		}

	public boolean isUnlabeled()	{
		return labels == null ? true : false;
		}

	/**
	 * Higher scores sort first: 0.8 against 0.5 gives -1, and equal scores give 0.
	 */
	public int compareScore(Match target)	{
		if(score < target.score)
			{
			return 1;
			}
		if(score > target.score)
			{
			return -1;
			}
		return 0;
		}

	/**
	 * Throws a RuntimeException when elements is null; otherwise it does a linear scan.
	 */
	public boolean containsNode(Vertex in)	{
		if(elements == null)
			{
			throw new RuntimeException(encode(""));
			}
		// comparison of nodes via direct reference
		int length = elements.length;
		for(int i = 0; i < length; i++)
			{
			if(elements[i] == in) return true;
			}
		return false;
		}

	/**
	 * Needs elements set, because containsNode throws without them.
	 */
	public Vector collectNodes()	{
		// collect the nodes of the matched pairs that are not among this solution's elements
		Vector nodes = new Vector();
		Enumeration pairs = matched.elements();
		while(pairs.hasMoreElements())
			{
			MatchElement pair = (MatchElement) pairs.nextElement();
			EndPair xPair = pair.endPair;			
			Vertex start = xPair.startEndpoint;
			// No duplicate check: a vertex shared by two matched pairs is added once for each
			// pair.
			if(!containsNode(start)) nodes.addElement(start);
			Vertex end = xPair.endEndpoint;
			if(!containsNode(end)) nodes.addElement(end);
			Vector intermed = xPair.interiorPoints;
			// Pairs without interior points add only their two endpoints.
			if(intermed == null) continue;
			Enumeration these = intermed.elements();
			while(these.hasMoreElements())
				{
				Vertex that = (Vertex) these.nextElement();
				if(!containsNode(that))
					{
					nodes.addElement(that);
					}
				}
			}
		return nodes;
		}

	/**
	 * Precondition: labeling's node vector has at least elements.length entries.
	 */
	public Hashtable getLabelTable()	{
		// map this solution's elements and collected nodes to their labels
		// the table is built once and cached
		if(stringCache != null) return stringCache;
		stringCache = new Hashtable();
		Vector refs = labeling.getNodeVector();
		int refLength = elements.length;
		for(int i = 0; i < refLength; i++)	{
			stringCache.put(elements[i], refs.elementAt(i));
			}
		Vector nodes = collectNodes();
		int iLength = nodes.size();
		for(int i = 0; i < iLength; i++)	{
			Vertex ref = (Vertex) nodes.elementAt(i);
			String neu;
			if(ref.line != null)	{
				// Every collected node's level needs a positive id: ids[level] = 2 gives
				// labels[1]. The node's line level is used, or its blob level when it has no line.
				neu = encode("") + labels[ids[ref.line.level]-1];
				}
			else	{
				neu = encode("") + labels[ids[ref.blob.level]-1];
				}
			stringCache.put(ref, neu);
			}
		return stringCache;
		}

	/**
	 * Edges whose two ends are both labeled are skipped; the result follows Hashtable key order,
	 * so its order is not fixed.
	 */
	public Vector getRules()	{
		// collect the edges of labeled nodes that have an unlabeled end
		Vector out = new Vector();
		Hashtable labeled = getLabelTable();
		Enumeration pairs = labeled.keys();
		while(pairs.hasMoreElements())	{
			Vertex next = (Vertex) pairs.nextElement();
			if(next.edges == null) continue;
			Enumeration edges = next.edges.elements();
			while(edges.hasMoreElements())	{
				Edge target = (Edge) edges.nextElement();
				if(labeled.get(target.start) == null)	{
					out.addElement(target);
					}
				else if(labeled.get(target.end) == null)	{
					out.addElement(target);
					}
				}
			}
		return out;
		}
		
	public Vector getMatched()	{
		return matched;
		}

	public Vector getUnmatched()	{
		return unmatched;
		}

	public Vector getExtraMatched()	{
		return extraMatched;
		}

	public Vector getExtraUnmatched()	{
		return extraUnmatched;
		}

	// true when no element of the graph was matched
	public boolean isEmpty()	{
		return matched == null || matched.isEmpty();
		}

	/**
	 * ids[index] = 3 returns labels[2]; a zero id returns an empty string.
	 */
	public String getLabelAt(int index)	{
		int i1 = ids[index];
		if(i1 > 0)	{
			String nuevo = labels[i1-1];
			return nuevo;
			}	
		return "";
		}
		
	/**
	 * Same lookup as getLabelAt, at the element's level.
	 */
	public String keyOf(MatchElement me)	{	
		int i1 = this.ids[me.getLevel()];
		if(i1 > 0)	{
			String nuevo = labels[i1-1];
			return nuevo;
			}
		return "";
		}
		
	/**
	 * True only when the level's label holds WordGraph.unmarkedValue, the value setElementLabel
	 * writes; unlabeled levels give false.
	 */
	public boolean isMarked(int i1)	{
		int l2 = ids[i1];
		if(l2 > 0)	{
			int value = this.labelState[l2-1];
			return value == WordGraph.unmarkedValue ? true : false;
			}
		return false;
		}

	public int indexOf(MatchElement m)	{
		return m.getLevel();
		}

	public void renameNode(String f, String r)	{
		replaceAllLabels(f, r);
		}

	/**
	 * Needs labels set; the replacement runs on every label in place.
	 */
	public void replaceAllLabels(String find, String replace)	{
		int length = labels.length;
		for(int i = 0; i < length; i++)	{
			String current = labels[i];
			labels[i] = ImageUtils.replaceAll(current, find, replace);
			}
		}

	/**
	 * Reads sharedPairs and secondaryPairs, so setMatched and setExtra must have run first.
	 */
	public void rebuildMaps()	{
		matchedByElement = buildRecords(sharedPairs, secondaryPairs);
		mirror = buildMirror(secondaryPairs);
		}

	/**
	 * Each secondary pair is stored with its reverse, in both directions: a pair from index 3 to 5
	 * finds the one from 5 to 3.
	 */
	Hashtable buildMirror(Vector pairs)	{
		Hashtable map = new Hashtable();
		int length = pairs.size();
		for(int i = 0; i < length; i++)	{
			MatchElement each = (MatchElement) pairs.elementAt(i);
			MatchElement other = findMirror(pairs, each.endPair.getEndIndex(), each.endPair.getStartIndex());
			if(other != null)	{
				map.put(each, other);
				map.put(other, each);
				}
			}
		return map;
		}

	/**
	 * Returns the first element with start m1 and end m2; a pair whose start equals its end
	 * matches itself.
	 */
	MatchElement findMirror(Vector pairs, int m1, int m2)	{
		int length = pairs.size();
		for(int i = 0; i < length; i++)	{
			MatchElement me = (MatchElement) pairs.elementAt(i);
			EndPair ep = me.endPair;
			int i1 = ep.getStartIndex();
			int i2 = ep.getEndIndex();
			if(m1 == i1 && m2 == i2)	{
				return me;
				}
			}
		return null;
		}

	/**
	 * Each group is worked out once, from the lists as they stand at commit, and is not updated by
	 * later edits.
	 */
	Hashtable buildRecords(Vector sharedPairs, Vector secondaryPairs)	{
		Hashtable sorter = new Hashtable();
		int length = sharedPairs.size();
		for(int i = 0; i < length; i++)	{
			// fetch element
			MatchElement next = (MatchElement) sharedPairs.elementAt(i);
			MatchGroup neu = new MatchGroup();
			neu.element = next;

			// collect points for element
			neu.lines = filterCompatible(next, secondaryPairs);
			neu.segments = filterByLabel(next.endPair.getOrdinals(), sharedPairs);

			// detect symmetric matches
			neu.matches = intersect(neu.segments, secondaryPairs);

			// detect proximal points
			neu.ends = findRelated(next, neu.segments, sharedPairs, secondaryPairs);

			// detect secondary points
			neu.points = intersect(neu.ends, secondaryPairs);

			// determine nearby blobs
			neu.blobs = collectUnique(sharedPairs, neu.ends);

			// find symmetrical points
			neu.graphs = intersect(neu.blobs, secondaryPairs);

			sorter.put(next, neu);
			}
		return sorter;
		}
	
	/**
	 * Takes the secondary pairs that touch the segments, removes those touching me, and keeps the
	 * primary pairs that touch the rest.
	 */
	Vector findRelated(MatchElement me, Vector segments, Vector shared, Vector secondary)	{
		Vector ends = intersect(segments, secondary);
		Vector msc = filterCompatible(me, secondary);
		Vector good = ImageUtils.subtract(ends, msc);
		Vector filt = intersect(good, shared);
		return filt;
		}
	
	Vector collectUnique(Vector sharedPairs, Vector ends)	{
		// collect blobs whose ordinals all appear among the counts of the given ends
		IntVector is = new IntVector();
		int length = ends.size();
		for(int i = 0; i < length; i++)	{
			MatchElement next = (MatchElement) ends.elementAt(i);
			// Pair ends add no count, but the ordinal length check below still compares against
			// ends.size(), which counts them.
			if(next.isPairEnd()) continue;
			is.addElement(next.endPair.getCount());
			}
		Vector filtered = new Vector();
		int iLength = sharedPairs.size();
		outer: for(int i = 0; i < iLength; i++)	{
			MatchElement me = (MatchElement) sharedPairs.elementAt(i);
			if(me.isOtherType())	{
				if(me.endPair.getOrdinals().length != length) continue;
				for(int j = 0; j < length; j++)	{
					if(is.indexOf(me.endPair.getOrdinals()[j]) == -1) continue outer;						
					}
				filtered.addElement(me);
				}
			}	
		return filtered;
		}

	/**
	 * An element is added once for each goal equal to its count, so a repeated goal adds it again.
	 */
	Vector filterByLabel(int[] goals, Vector shared)	{
		// collect elements whose count is among the goals
		Vector group = new Vector();
		int length = goals.length;
		int sLength = shared.size();
		for(int i = 0; i < sLength; i++)	{
			MatchElement next = (MatchElement) shared.elementAt(i);
			for(int j = 0; j < length; j++)	{
				int target = goals[j];
				if(next.endPair.getCount() == target)	{
					group.addElement(next);		
					}
				}
			}
		return group;
		}

	Vector filterCompatible(MatchElement me, Vector shared)	{
		Vector group = new Vector();
		EndPair xMe = me.endPair;
		int length = shared.size();
		for(int i = 0; i < length; i++)	{
			MatchElement next = (MatchElement) shared.elementAt(i);
			if(xMe.sharesPoint(next.endPair)) group.addElement(next);	
			}
		return group;
		}

	/**
	 * Not a set intersection: every element of shared that touches an element of matches is added,
	 * once per touching pair, in the order of matches.
	 */
	Vector intersect(Vector matches, Vector shared)	{
		Vector group = new Vector();
		int tLength = matches.size();
		int sLength = shared.size();
		for(int i = 0; i < tLength; i++)	{
			EndPair current = ((MatchElement) matches.elementAt(i)).endPair;
			for(int j = 0; j < sLength; j++)	{
				MatchElement other = (MatchElement) shared.elementAt(j);
				EndPair that = other.endPair;
				if(current.sharesPoint(that)) group.addElement(other);
				}
			}
		return group;
		}

	// ************************** //
	// MODIFY SOLUTION
	// ************************** //
	
	void addMatch(MatchElement me)	{
		// removeElement removes only the first occurrence, and addElement does not check for
		// duplicates.
		matched.addElement(me);
		unmatched.removeElement(me);
		}

	void removeMatch(MatchElement me)	{
		matched.removeElement(me);
		unmatched.addElement(me);
		}

	void updateMatched(Vector nm)	{
		matched = ImageUtils.union(matched, nm);
		unmatched = ImageUtils.subtract(unmatched, nm);
		}
	
	void updateUnmatched(Vector nm)	{
		matched = ImageUtils.subtract(matched, nm);
		unmatched = ImageUtils.union(unmatched, nm);
		}

	void updateExtraMatched(Vector nm)	{
		extraMatched = ImageUtils.union(extraMatched, nm);
		extraUnmatched = ImageUtils.subtract(extraUnmatched, nm);
		}
	
	void updateExtraUnmatched(Vector nm)	{
		extraMatched = ImageUtils.subtract(extraMatched, nm);
		extraUnmatched = ImageUtils.union(extraUnmatched, nm);
		}

	/**
	 * Moves the edge and its mirror to extraUnmatched and returns the mirror so the caller can
	 * update both.
	 */
	public MatchElement dropEdge(MatchElement me)	{
		extraMatched.removeElement(me);
		extraUnmatched.addElement(me);
		MatchElement mirror2 = (MatchElement) mirror.get(me);
		extraMatched.removeElement(mirror2);
		extraUnmatched.addElement(mirror2);
		return mirror2;
		}

	/**
	 * Returns false when the edge is already kept. Otherwise it keeps the edge and its mirror,
	 * first building a reversed EndPair when no mirror exists.
	 */
	public boolean keepEdge(MatchElement me)	{
		if(extraMatched.contains(me)) return false;
		extraMatched.addElement(me);
		extraUnmatched.removeElement(me);
		MatchElement dropped = (MatchElement) mirror.get(me);
		if(dropped != null)	{
			extraUnmatched.removeElement(dropped);
			extraMatched.addElement(dropped);
			return true;
			}
		EndPair mainEnd = me.endPair;
		// The local mirror hides the field, so the map is reached through this.mirror below.
		EndPair mirror = new EndPair(mainEnd, mainEnd.endEndpoint, mainEnd.startEndpoint);
		MatchElement mirror2 = new MatchElement(mirror, this);
		extraMatched.add(mirror2);
		this.mirror.put(me, mirror2);
		this.mirror.put(mirror2, me);
		return true;
		}
	
	public void setElementLabel(MatchElement me, String newValue)	{
		// Only labeled levels are changed; a zero id leaves labelState alone.
		int l2 = ids[me.getLevel()];
		if(l2 > 0)	{
			labelState[l2-1] = WordGraph.unmarkedValue;
			}	
		}
	
	public void setElementType(MatchElement me, String newValue)	{
		int l2 = ids[me.getLevel()];
		if(l2 > 0)	{
			labelState[l2-1] = WordGraph.zeroIndexValue;
			}	
		}

	/**
	 * The label is shared by every level with the same id, so all of them are renamed together.
	 */
	public void setElementName(MatchElement m, String text)	{
		int l2 = ids[m.getLevel()];
		if(l2 > 0)	{
			labels[l2-1] = text;
			}	
		}

	public boolean keepVertex(MatchElement me)	{
		// The group is looked up before the contains check. The element must have been present at
		// commit, or mg is null.
		MatchGroup mg = (MatchGroup) matchedByElement.get(me);
		if(matched.contains(me)) return false;
		addMatch(me);
		// The secondary pairs that touch the vertex are kept with it.
		updateExtraMatched(mg.lines);
		return true;
		}

	/**
	 * No contains check, unlike keepVertex: the element is moved and its touching secondary pairs
	 * are dropped.
	 */
	public void dropVertex(MatchElement me)	{
		MatchGroup mg = (MatchGroup) matchedByElement.get(me);
		removeMatch(me);
		updateExtraUnmatched(mg.lines);
		}

	public void dropAll(Vector elements)	{
		int length = elements.size();
		for(int i = 0; i < length; i++)	{
			MatchElement me = (MatchElement) elements.elementAt(i);
			// Vertices go through dropVertex and every other element through dropEdge, so each
			// needs its map entry.
			if(me.isVertex()) dropVertex(me);
			else dropEdge(me);
			}
		}

	public void flipMatch(MatchElement me)	{
		MatchGroup mg = (MatchGroup) matchedByElement.get(me);
		updateUnmatched(mg.segments);
		updateUnmatched(mg.ends);
		// Added after segments and ends are unmatched, so me ends up matched even if it is among
		// them.
		addMatch(me);
		updateMatched(mg.blobs);
		updateExtraUnmatched(mg.matches);
		updateExtraUnmatched(mg.points);
		updateExtraMatched(mg.lines);
		updateExtraMatched(mg.graphs);
		}

	/**
	 * Swaps the roles of flipMatch: me and blobs are unmatched, and segments and ends are matched
	 * again; me is removed first, so it ends up matched if it is among segments or ends.
	 */
	public void unflipMatch(MatchElement me)	{
		MatchGroup mg = (MatchGroup) matchedByElement.get(me);
		removeMatch(me);
		updateUnmatched(mg.blobs);
		updateMatched(mg.segments);
		updateMatched(mg.ends);
		updateExtraUnmatched(mg.lines);
		updateExtraUnmatched(mg.graphs);
		updateExtraMatched(mg.matches);
		updateExtraMatched(mg.points);
		}

	// test if the targeted match should cause a flip
	public void tryMatch(Vector method)	{	
		MatchElement candidate = this.findCandidate(method);
		if(candidate != null)	{
			this.flipMatch(candidate);
			}
		}	

	/**
	 * Blobs whose ordinals all appear among method's counts are the candidates; the first
	 * other-type candidate whose line count equals method.size() wins, e.g. a count of 3 for 3
	 * method elements.
	 */
	MatchElement findCandidate(Vector method)	{	
		Vector candidates = collectUnique(sharedPairs, method);
		int PAIRS = method.size();
		int length = candidates.size();
		for(int j = 0; j < length; j++)	{
			MatchElement me = (MatchElement) candidates.elementAt(j);
			if(me.isOtherType())	{
				int i2 = me.endPair.getLine().count;
				if(i2 == PAIRS)	{
					return me;
					}
				}	
			}
		return null;
		}	

	private void translateBy(float x, float y)	{
		// shift the bounds by the given offset
		this.setLeft(red()+x);
		this.setTop(green()+y);
		this.setRight(blue()+x);
		this.setBottom(alpha()+y);
		}

	private void initBounds(Vector list)	{
		bounds = GeometryUtils.boundingBoxOf(PdaUtils.vectorToDList(list));
		}

	/**
	 * red, green, blue and alpha read the left, top, right and bottom edges, the pairing
	 * translateBy relies on.
	 */
	public float red()	{
		return bounds.red();
		}

	public void setLeft(float val)	{
		bounds.setLeft(val);
		}

	public float green()	{
		return bounds.green();
		}

	public void setTop(float val)	{
		bounds.setTop(val);
		}

	public float blue()	{
		return bounds.blue();
		}

	public void setRight(float val)	{
		bounds.setRight(val);
		}

	public float alpha()	{
		return bounds.alpha();
		}

	public void setBottom(float val)	{
		bounds.setBottom(val);
		}

	public BoundingBoxDelegate getBoundingBox()	{
		return bounds;
		}

	public float measure(int w, int h)	{
		return bounds.measure(w, h);
		}

	/**
	 * The point shifts this match's box by (x, y) rather than extending it.
	 */
	public void addPoint(float x, float y)	{
		if(!batch) graph.addPoint(x, y);
		translateBy(x, y);
		}
	
	// ************************** //
	// ENCRYPTION
	// ************************** //
		
	private static String encode(String str)	{
		// XOR each character with a key cycling over five values
		char[] cc = str.toCharArray();
		int length = cc.length;
		for(int i = 0; i < length; i++)	{
			// Position i uses key i % 5, so the sixth character reuses the first key; XOR undoes
			// itself, so encoding twice restores the input.
			cc[i] = (char)(cc[i] ^ constant(i % 5));
			}
		return new String(cc);
		}

	private static int constant(int c)	{
		// XOR key for the given position
		switch(c)	{
			case 0: return 'O';
			case 1: return 'E';
			case 2: return (byte) 4;
			case 3: return 'h';
			default: return '@';
			}
		}
		
	}
