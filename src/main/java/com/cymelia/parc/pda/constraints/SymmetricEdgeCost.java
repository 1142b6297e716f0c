package com.cymelia.parc.pda.constraints;

import Maps.GeoMath;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.matching.DataGraph;

/**
 * Symmetric two-line feature.
 */
public class SymmetricEdgeCost extends FeatureScorer
{
	protected Point[][] polygons;

	public SymmetricEdgeCost(WordGraph vocabulary, NamePrefixer map, double cost)
	{
		this(vocabulary, map, 1, cost);
	}

	public SymmetricEdgeCost(WordGraph vocabulary, NamePrefixer map, int repeat, double cost)
	{
		super(vocabulary, map);
		accumulator = new ScaleSettings(repeat);
		accumulator.setEnabled(true);
		setLearningRate(90.0F);
		weight = cost;
	}

	/**
	 * Prepare this scorer for a new graph.
	 */
	public void addToGraph(DataGraph data)
	{
		super.addToGraph(data);
		polygons = data.getEndpoints();
		if (costs == null)
			terminalCount();
	}

	/**
	 * Clears the references taken from the graph in addToGraph.
	 */
	public void removeFromGraph(DataGraph data)
	{
		polygons = null;
	}

	// ----- two-line specific -----

	public final static int maxSegmentDistance(Point p1, Point p2, Point q1, Point q2)
	{
		final int d11 = Math.max(orientation(p1, p2, q1), orientation(p1, p2, q2)); // from segment 1 to both points of 2
		final int d12 = Math.max(orientation(p2, p1, q1), orientation(p2, p1, q2)); // from segment 1 to both points of 2
		final int d21 = Math.max(orientation(q1, q2, p2), orientation(q1, q2, p1)); // from segment 2 to both points of 1
		final int d22 = Math.max(orientation(q2, q1, p1), orientation(q2, q1, p2)); // from segment 2 to both points of 1
		return Math.min(Math.min(d11, d12), Math.min(d21, d22)); // take the best one, minimal turning	
	}

	final static int orientation(final Point origin, final Point up, final Point right)
	{
		return (int) FloatMath.round(FloatMath.angularDistance(pointDistance(up, origin), pointDistance(up, right)));
	}

	/**
	 * Angle of a point from another point's view.
	 */
	final static int pointDistance(Point up, Point front)
	{
		return GeoMath.angleFromPoints(up.getX3(), up.getY3(), front.getX3(), front.getY3());
	}

	// ----- line segment features -----

	protected app.codec.IntVector sourceIndex = new app.codec.IntVector();

	protected app.codec.IntVector targetIndex = new app.codec.IntVector();

	protected java.util.Vector distances = new java.util.Vector();

	public boolean accepts(int i1, int i2, int u1, int u2)
	{
		return true; // all feature types in this scorer
	}

	public void addEdge(String part1, String part2, float distance)
	{
		part1 = NameUtil.normalizeName(part1);
		part2 = NameUtil.normalizeName(part2);

		if (vocabulary.getWordNameVector().indexOf(part1) < 0)
			throw new RuntimeException(decode("") + part1);
		if (vocabulary.getWordNameVector().indexOf(part2) < 0)
			throw new RuntimeException(decode("") + part2);

		final int i1 = vocabulary.getNodeIndex(part1 + decode(""));

		final int i2 = vocabulary.getNodeIndex(part2 + decode(""));

		sourceIndex.addElement(i1);
		targetIndex.addElement(i2);
		distances.addElement(new Float(distance));
		count++;
	}

	// ----- training preference data -----

	/**
	 * Pairwise values indexed by label; negative means no entry.
	 */
	protected float[][] costs;

	protected void terminalCount()
	{
		if (costs != null)
			return; // done already

		final int rows = vocabulary.getNodeVector().size(); // list of all labels
		costs = new float[rows][rows];

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < rows; j++)
			{
				costs[i][j] = -(float) 1.0; // by default, no edge between i and j
			}

		final int n = sourceIndex.size();
		for (int i = 0; i < n; i++)
		{
			final int i1 = sourceIndex.elementAt(i);
			final int i2 = targetIndex.elementAt(i);
			final float distance = ((Float) distances.elementAt(i)).floatValue();
			costs[i1][i2] = costs[i2][i1] = distance; // mutually symmetric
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
					key = 123;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}

}
