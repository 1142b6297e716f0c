package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

public class VertexCost extends FeatureScorer
{
	protected float[] points;

	public VertexCost(WordGraph vocabulary, NamePrefixer map, double cost)
	{
		this(vocabulary, map, 1, cost);
	}

	public VertexCost(WordGraph vocabulary, NamePrefixer map, int repeat, double cost)
	{
		super(vocabulary, map);
		accumulator = new ScaleSettings(repeat);
		setLearningRate(0.2F);
		weight = (float) cost;
	}

	/**
	 * Prepare this scorer for a new graph.
	 */
	public void addToGraph(DataGraph data)
	{
		super.addToGraph(data);

		points = data.getCurvatures();

		if (vertexCosts == null)
			terminalCount();
	}

	/**
	 * Clears the references taken from the graph in addToGraph.
	 */
	public void removeFromGraph(DataGraph data)
	{
		points = null;
	}

	// ---- vertex feature data ----

	protected app.codec.IntVector vertexIndex = new app.codec.IntVector();

	protected java.util.Vector vertexWeights = new java.util.Vector();

	public boolean accepts(int i1, int i2, int u1, int u2)
	{
		return true; // any scoring aspects welcome in this class
	}

	public void addVertex(String part1, float d12)
	{
		part1 = NameUtil.normalizeName(part1);

		if (vocabulary.getWordNameVector().indexOf(part1) < 0)
			throw new RuntimeException(decode("") + part1);

		final int i1 = vocabulary.getNodeIndex(part1 + decode(""));

		vertexIndex.addElement(i1);
		vertexWeights.addElement(new Float(d12));
		count++;
	}

	// ----- training preference data -----

	protected float[] vertexCosts;

	protected void terminalCount()
	{
		if (vertexCosts != null)
			return; // already done

		final int rows = vocabulary.getNodeVector().size(); // list of all labels
		vertexCosts = new float[rows];

		for (int i = 0; i < rows; i++)
			vertexCosts[i] = -(float) 1.0; // by default, no value for vertex i

		final int n = vertexIndex.size();
		for (int i = 0; i < n; i++)
		{
			final int i1 = vertexIndex.elementAt(i);
			final float distance = ((Float) vertexWeights.elementAt(i)).floatValue();
			vertexCosts[i1] = distance;
		}

		// forget the collected features
		vertexIndex = null;

		vertexWeights = null;
	}

	public void writeEdges(String fileName, java.util.Vector result, int trim)
	{
		if (vertexCosts == null)
			terminalCount(); // build the values on first use

		final String firstLine = fileName + decode("");
		final String endLine = decode("");

		final int n = vertexCosts.length;
		for (int p = 0; p < n; p++)
		{
			final float abs = vertexCosts[p];
			if (!(abs < (float) 0.0)) // if negative then no association to act on
			{
				final String label1 = ((String) vocabulary.labelList.elementAt(p));
				final String label8 = label1.substring(trim); // first guy
				result.addElement(firstLine + label8 + decode("") + abs + endLine);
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
					key = 34;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}
}
