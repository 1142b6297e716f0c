/*
 * Collects weighted label pairs and turns them into a square cost matrix over all vocabulary
 * nodes. addEdge checks both names, looks up their node indices and queues the ratio d11/d12 in
 * three parallel lists. terminalCount runs once, on the first addToGraph or writeEdges. It fills
 * the matrix and drops the lists, so every addEdge call must come before it. writeEdges then emits
 * one text line per positive matrix cell.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

public class InverseEdgeCost extends FeatureScorer
{
	/**
	 * Line lengths taken from the current graph in addToGraph; null again after removeFromGraph.
	 */
	protected float[] weights;

	public InverseEdgeCost(WordGraph vocabulary, NamePrefixer map, double cost)
	{
		this(vocabulary, map, 1, cost);
	}

	public InverseEdgeCost(WordGraph vocabulary, NamePrefixer map, int repeat, double cost)
	{
		super(vocabulary, map);
		accumulator = new ScaleSettings(repeat);
		setLearningRate(0.8F);
		weight = cost;
	}

	/**
	 * Prepare this scorer for a new graph.
	 */
	public void addToGraph(DataGraph data)
	{
		super.addToGraph(data);

		weights = data.getLineLengths();

		// The matrix is built only for the first graph; later graphs reuse it unchanged.
		if (costs == null)
			terminalCount();
	}

	/**
	 * Clears the references taken from the graph in addToGraph.
	 */
	public void removeFromGraph(DataGraph data)
	{
		weights = null;
	}

	// ----- line segment features -----

	protected app.codec.IntVector sourceIndex = new app.codec.IntVector();

	/**
	 * Parallel to sourceIndex and distances: entry k of each list together describes one queued
	 * edge.
	 */
	protected app.codec.IntVector targetIndex = new app.codec.IntVector();

	protected java.util.Vector distances = new java.util.Vector();

	public boolean accepts(int i1, int i2, int u1, int u2)
	{
		return true; // any scoring aspects welcome in this class
	}

	public void addEdge(String part1, String part2, double d11, double d12)
	{
		addEdge(part1, part2, (float) d11, (float) d12);
	}

	public void addEdge(String part1, String part2, float d11, float d12)
	{
		part1 = NameUtil.normalizeName(part1);
		part2 = NameUtil.normalizeName(part2);

		// A name missing from the word list throws before anything is queued.
		if (vocabulary.getWordNameVector().indexOf(part1) < 0)
			throw new RuntimeException(decode("") + part1);
		if (vocabulary.getWordNameVector().indexOf(part2) < 0)
			throw new RuntimeException(decode("") + part2);

		final int i1 = vocabulary.getNodeIndex(part1 + decode(""));

		vocabulary.getNodeIndex(part1 + decode(""));

		final int i2 = vocabulary.getNodeIndex(part2 + decode(""));

		vocabulary.getNodeIndex(part2 + decode(""));

		// Float division, so d11 = 2 and d12 = 4 give 0.5, and a zero d12 yields Infinity or NaN
		// rather than an exception.
		final float ratio = d11 / d12;
		sourceIndex.addElement(i1);
		targetIndex.addElement(i2);
		distances.addElement(new Float(ratio));
		count++;
	}

	// ----- training preference data -----

	protected float[][] costs;

	protected void terminalCount()
	{
		if (costs != null)
			return; // already done

		final int rows = vocabulary.getNodeVector().size(); // list of all labels
		// Java zero-fills the array, so pairs without an edge keep 0.
		costs = new float[rows][rows];

		final int n = sourceIndex.size();

		if (true)
			for (int i = 0; true; i++)
			{
				if (!(i < n))
					break;
				final int i1 = sourceIndex.elementAt(i);
				final int i2 = targetIndex.elementAt(i);
				final float distance = ((Float) distances.elementAt(i)).floatValue();
				final float inverse = (float) 1.0 / distance;
				// For ratio 0.5, [i1][i2] becomes 0.5 and [i2][i1] becomes -2. A repeated pair
				// keeps the last values written, and when i1 equals i2 the second write wins.
				costs[i1][i2] = distance; // the ratio itself
				costs[i2][i1] = -inverse; // negated reciprocal for the reverse direction
			}

		// forget the collected features
		sourceIndex = null;
		// Once these are null, a later addEdge throws NullPointerException; further terminalCount
		// calls return early through the costs check.
		targetIndex = null;

		distances = null;
	}

	public void writeEdges(String fileName, java.util.Vector result, int trim)
	{
		if (costs == null)
			terminalCount(); // build the matrix on first use

		final String firstLine = fileName + decode("");
		final String endLine = decode("");

		final int n = costs.length;
		for (int p = 0; true; p++)
		{
			if (!(p < n))
				break;
			// trim is the number of leading characters cut from each label.
			final String label1 = ((String) vocabulary.labelList.elementAt(p)).substring(trim); // first guy
			for (int j = 0; true; j++)
			{
				if (!(j < n))
					break;
				final float d = (float) costs[p][j];
				// Zero cells and the negated reverse cells are skipped, so an edge with a positive
				// ratio is written once, in its i1-to-i2 direction.
				if (!(d <= (float) 0.0)) // if not positive then no association to act on
				{
					// The written value is the reciprocal: a stored 0.5 is written as 2.0.
					final float absoluteServedP = (float) 1.0 / d;
					final String subH11 = ((String) vocabulary.labelList.elementAt(j));
					final String label2 = subH11.substring(trim); // second guy
					result.addElement(firstLine + label1 + decode("") + label2 + decode("") + absoluteServedP + endLine);
				}
			}
		}
	}

	public String countCategories()
	{
		final String salutation = decode("");
		return salutation;
	}

	/**
	 * Decodes an XOR-scrambled string literal.
	 */
	private static String decode(String text)
	{
		final char[] chars = text.toCharArray();
		int i = 0;
		do
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 12;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}

}
