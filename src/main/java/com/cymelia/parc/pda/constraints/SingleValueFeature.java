package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.util.Vector;

/** 
	A feature that holds one value, at most 1, per named feature
		and outputs the names and values of the features that are set.<p>
		@see WordGraph
*/

public class SingleValueFeature extends FeatureScorer {

	/** Order used to read values from the data graph. */
	protected int order = 1;
	/** Word indexes of the added features.
		@see #values
	*/
	protected NameUtil.IndexMap indexes = new NameUtil.IndexMap();
	/** Values of the added features, 1:1 with the indexes map.
		@see #indexes
	*/
	protected Vector values = new Vector();
	/** Measure read from the data graph for this order. */
	protected float scale = 1; 
	/** Value per name, -1 where no feature is set. */
	protected float[] weights;
	/** Line values read from the data graph while attached. */
	protected float[] graphValues;

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
		@param learningRate Weight of this model.
	*/
	public SingleValueFeature(WordGraph vocabulary, NamePrefixer template, double learningRate) {
		this(vocabulary,template,1,1,learningRate);
	}

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
		@param order Value used to create the scale settings.
		@param dagOrder Order used to read values from the data graph.
		@param learningRate Weight of this model.
	*/
	public SingleValueFeature(WordGraph vocabulary, NamePrefixer template, int order, int dagOrder, double learningRate) {
		super(vocabulary,template);
		this.accumulator = new ScaleSettings(order);
		setLearningRate(0.25F);
		this.order = dagOrder;
		this.weight = learningRate;
	}

	/** Attaches this feature to a data graph, reading its line values and measure.
		@param graph Data graph to use.
	*/
	public void addToGraph(DataGraph graph) {
		super.addToGraph(graph);
		this.graphValues = graph.getLineValues(order);
		this.scale = graph.getMeasure(order);
		if (weights == null) this.terminalCount();
	}

	/** Detaches this feature from a data graph and releases its line values.
		@param graph Data graph that was used.
	*/
	public void removeFromGraph(DataGraph graph) {
		graphValues = null;
	}

	/** Adds a valued feature.
		@param name Feature name.
		@param value Feature value, at most 1.
	*/
	public void addFeature(String name, float value) {
		String string = NameUtil.normalizeName(name);
		if (vocabulary.getWordNameVector().indexOf(string) < 0) throw new RuntimeException(grabString("")+string);
		if (value > 1) throw new RuntimeException(grabString(""));
		string += grabString("");
		int featureIndex = vocabulary.getNodeIndex(string);
		indexes.add(featureIndex);
		values.addElement(new Float(value));
		++count;
	}

	/** Builds the weight table: -1 for every name, then the value of each added feature.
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

	/** Outputs a string for each set feature with its name and value.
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
case 0: stuff ^= 120; break;
case 1: stuff ^= 86; break;
case 2: stuff ^= 64; break;
case 3: stuff ^= 12; break;
default: stuff ^= 19; break;
}
			buffer[loop] = stuff;
			loop++;
		} while (loop < size);
		return new String(buffer);
	}
}
