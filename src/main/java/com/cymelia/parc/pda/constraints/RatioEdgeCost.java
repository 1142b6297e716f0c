package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching.DataGraph;

public class RatioEdgeCost extends FeatureScorer
{
	protected float[] weights;

	protected Point[][] polygons;

	public RatioEdgeCost(WordGraph vocabulary, NamePrefixer map, double cost)
	{
		this(vocabulary, map, 1, cost);
	}

	public RatioEdgeCost(WordGraph vocabulary, NamePrefixer map, int repeat, double cost)
	{
		super(vocabulary, map);
		accumulator = new ScaleSettings(repeat);
		setLearningRate(0.25F);
		weight = cost;
	}

	/**
	 * Prepare this scorer for a new graph.
	 */
	public void addToGraph(DataGraph data)
	{
		super.addToGraph(data);

		polygons = data.getEndpoints();
		weights = data.getLineLengths();

		if (costs == null)
			terminalCount();
	}

	/**
	 * Clears the references taken from the graph in addToGraph.
	 */
	public void removeFromGraph(DataGraph data)
	{
		polygons = null;
		weights = null;
	}

	// ----- two-line specific -----

	public final static float minSegmentDistance(Point p1, Point p2, Point q1, Point q2)
	{
		final Point tmp11 = new Point();
		final Point tmp12 = new Point();
		final Point tmp21 = new Point();
		final Point tmp22 = new Point();
		final float d11 = GeometryUtils.clampToSegmentDistance(q1, q2, p1, tmp11); // from p1 to q
		final float d12 = GeometryUtils.clampToSegmentDistance(q1, q2, p2, tmp12); // from p2 to q
		final float d21 = GeometryUtils.clampToSegmentDistance(p1, p2, q1, tmp21); // from q1 to p
		final float d22 = GeometryUtils.clampToSegmentDistance(p1, p2, q2, tmp22); // from q2 to p
		return Math.min(Math.min(d11, d12), Math.min(d21, d22)); // minimum of all four distances
	}

	// ----- line segment features -----

	protected app.codec.IntVector sourceIndex = new app.codec.IntVector();

	protected app.codec.IntVector targetIndex = new app.codec.IntVector();

	protected java.util.Vector distances = new java.util.Vector();

	public boolean accepts(int i1, int i2, int u1, int u2)
	{
		return true; // any scoring aspects welcome in this class
	}

	public void addEdge(String part1, String part2, float d12)
	{
		part1 = NameUtil.normalizeName(part1);
		part2 = NameUtil.normalizeName(part2);

		if (vocabulary.getWordNameVector().indexOf(part1) < 0)
			throw new RuntimeException(decode("") + part1);
		if (vocabulary.getWordNameVector().indexOf(part2) < 0)
			throw new RuntimeException(decode("") + part2);

		final int i1 = vocabulary.getNodeIndex(part1 + decode(""));

		vocabulary.getNodeIndex(part1 + decode(""));

		final int i2 = vocabulary.getNodeIndex(part2 + decode(""));

		vocabulary.getNodeIndex(part2 + decode(""));

		sourceIndex.addElement(i1);
		targetIndex.addElement(i2);
		distances.addElement(new Float(d12));
		count++;
	}

	// ----- training preference data -----

	/**
	 * Pairwise values indexed by label; negative means no entry.
	 */
	protected float[][] costs;

	protected void terminalCount()
	{
		if (costs == null)
		{
			final int rows = vocabulary.getNodeVector().size(); // list of all labels
			costs = new float[rows][rows];

			for (int i = 0; i < rows; i++)
				for (int j = 0; j < rows; j++)
				{
					costs[i][j] = (float) -1.0; // by default, no edge between i and j
				}
		}

		final int n = sourceIndex.size();
		for (int i = 0; i < n; i++)
		{
			final int i1 = sourceIndex.elementAt(i);
			final int i2 = targetIndex.elementAt(i);
			final float distance = ((Float) distances.elementAt(i)).floatValue();
			costs[i1][i2] = distance; // mutually inverse and
			costs[i2][i1] = (float) 1.0 / distance; // reciprocal matching features
		}

		// forget the collected features
		sourceIndex = null;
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
		for (int p = 0; p < n; p++)
		{
			final String label1 = ((String) vocabulary.labelList.elementAt(p)).substring(trim); // first guy
			for (int j = p + 1; j < n; j++)
			{
				final float d = (float) costs[p][j];
				if (!(d < (float) 0.0)) // if negative then no association to act on
				{
					final float absoluteServedP = d;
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
					key = 65;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}

}
