package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.util.Vector;

/** A feature that holds a count per named feature
 	and outputs the names and counts of the features that are set.<p>
		@see WordGraph
*/

public class CountFeature extends FeatureScorer {

	/** Order used to read indexes from the data graph. */
	protected int order = 2;
	/** Word indexes of the added features.
		@see #values
	*/
	protected NameUtil.IndexMap indexes = new NameUtil.IndexMap();
	/** Values of the added features, 1:1 with the indexes map.
		@see #indexes
	*/
	protected Vector values = new Vector();
	/** Offset value, initially 0. */
	protected float offset	= 0; 
	/** Value per name, -1 where no feature is set. */
	protected float[] weights;
	/** Indexes read from the data graph while attached. */
	protected int[] graphIndexes;

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
		@param learningRate Weight of this model.
	*/
	public CountFeature(WordGraph vocabulary, NamePrefixer template, double learningRate) {
		this(vocabulary, template, 1, 2, learningRate);
	}

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param namePrefix Name prefix template.
		@param order Value used to create the scale settings.
		@param dagOrder Order used to read indexes from the data graph.
		@param learningRate Weight of this model.
	*/
	public CountFeature(WordGraph vocabulary, NamePrefixer namePrefix, int order, int dagOrder, double learningRate) {
		super(vocabulary,namePrefix);
		this.accumulator = new ScaleSettings(order);
		setLearningRate(90);
		this.order = dagOrder;
		this.weight = learningRate;
	}

	/** Attaches this feature to a data graph, reading its indexes for this order.
		@param graph Data graph to use.
	*/
	public void addToGraph(DataGraph graph) {
		super.addToGraph(graph);
		this.graphIndexes = graph.getAngles(order);
		if (weights == null) this.terminalCount();
	}

	/** Detaches this feature from a data graph and releases its indexes.
		@param graph Data graph that was used.
	*/
	public void removeFromGraph(DataGraph graph) {
		graphIndexes = null;
	}

	/** Tests whether the given counts are acceptable for this model.
		This implementation accepts everything.
		@param size Data graph size parameter.
		@param starArity Number of starting point lines.
		@param creatorArity Number of creating point lines.
		@param codeLinks Number of lines coded.
		@return Always true.
	*/
	public boolean accepts(int size, int starArity, int creatorArity, int codeLinks) {
		return true;
	}

	/** Adds a feature with an integer count.
		@param name Feature name.
		@param count Entity count.
	*/
	public void addWordArity(String name, int count) {
		addFeature(name, count);
	}

	/** Adds a feature with a count.
		@param name Feature name.
		@param count Entity count.
	*/
	public void addFeature(String name, float count) {
		String string = NameUtil.normalizeName(name);
		if (vocabulary.getWordNameVector().indexOf(string) < 0) throw new RuntimeException(grabString("")+string);
		string += grabString("");
		int tokenIndex = vocabulary.getNodeIndex(string);
		indexes.add(tokenIndex);
		values.addElement(new Float(count));
		++this.count;
	}

	/** Builds the weight table: -1 for every name, then the count of each added feature.
		The indexes map and values vector are released afterwards.
	*/
	protected void terminalCount() {
		int nameCount = vocabulary.getNodeVector().size();
		weights = new float[nameCount];
		for(int i=0; i<nameCount; ++i) {
			weights[i] = -1;
		}
		int termCount = indexes.size();
		for(int i=0; i<termCount; ++i) {
			weights[indexes.indexAt(i)] = ((Float)values.elementAt(i)).floatValue();
		}
		indexes = null;
		values = null;
	}

	/** Gets the category string of this feature. */
	public String countCategories() {
		return grabString("");
	}

	/** Outputs a string for each set feature with its name and count.
		@param entity Prefix for each output string.
		@param score Output parameter accumulates the strings.
		@param base Number of leading characters to skip in each label.
	*/
	public void collectFeatures(String entity, Vector score, int base) {
		if (weights == null) this.terminalCount();
		String baseName = entity+grabString("");
		String endTag = grabString("");
		for(int i=0, n=weights.length; i<n; ++i)
		{ float weight = weights[i];
			if (!(weight < 0))
			{ String termName = (String)vocabulary.labelList.elementAt(i);
				score.addElement(baseName+termName.substring(base)+grabString("")+weights[i]+endTag);
			} }
	}

	/** Decodes an encoded string constant by XOR with a repeating five-value key. */
	private static String grabString(String line) {
		char[] buffer = line.toCharArray();
		int size = buffer.length;
		int loop = 0;
		do {
			char stuff = buffer[loop];
			switch(loop%5) {
case 0: stuff ^= 5; break;
case 1: stuff ^= 32; break;
case 2: stuff ^= 121; break;
case 3: stuff ^= 92; break;
default: stuff ^= 29; break;
}
			buffer[loop] = stuff;
			loop++;
		} while (loop < size);
		return new String(buffer);
	}
}
