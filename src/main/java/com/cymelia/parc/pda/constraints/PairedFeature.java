package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.util.Vector;

/** A feature that stores each value under two word forms of the feature name
 	and outputs the names and values of the features that are set, once per name class.
		@see WordGraph
*/

public class PairedFeature extends FeatureScorer {

	/** Word indexes of the added features, two per feature.
		@see #values
	*/
	protected NameUtil.IndexMap indexes = new NameUtil.IndexMap();
	/** Values of the added features, 1:1 with the indexes map.
		@see #indexes
	*/
	protected Vector values = new Vector();
	/** Value per name, -1 where no feature is set. */
	protected float[] weights;
	/** Values read from the data graph while attached. */
	protected float[] graphValues;

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
		@param learningRate Weight of this model.
	*/
	public PairedFeature(WordGraph vocabulary, NamePrefixer template, double learningRate) {
		this(vocabulary,template,1,learningRate);
	}

	/** Construct a scorer on a term map.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
		@param dagOrder Value used to create the scale settings.
		@param learningRate Weight of this model, stored with float precision.
	*/
	public PairedFeature(WordGraph vocabulary, NamePrefixer template, int dagOrder, double learningRate) {
		super(vocabulary,template);
		this.accumulator = new ScaleSettings(dagOrder);
		setLearningRate(30.0F);
		this.weight = (float)learningRate;
	}

	/** Attaches this feature to a data graph, reading its values.
		@param graph Data graph to use.
	*/
	public void addToGraph(DataGraph graph) {
		super.addToGraph(graph);
		this.graphValues = graph.getAngles();
		if (weights == null) this.terminalCount();
	}

	/** Detaches this feature from a data graph and releases its values.
		@param graph Data graph that was used.
	*/
	public void removeFromGraph(DataGraph graph) {
		graphValues = null;
	}

	/** Tests whether the given counts are acceptable for this model.
		This implementation accepts everything.
		@return Always true.
	*/
	public boolean accepts(int size, int starArity, int creatorArity, int codeLinks) {
		return true;
	}

	/** Adds a valued feature under two word forms of its name.
		@param name Feature name.
		@param value Feature weight.
	*/
	public void addFeature(String name, float value) {
		String string = NameUtil.normalizeName(name);
		if (vocabulary.getWordNameVector().indexOf(string) < 0) throw new RuntimeException(grabString("")+string);
		String single = string + grabString("");
		int featureIndex = vocabulary.getNodeIndex(single);
		indexes.add(featureIndex);
		values.addElement(new Float(value));
		String qualified = string + grabString("");
		int paired = vocabulary.getNodeIndex(qualified);
		indexes.add(paired);
		values.addElement(new Float(value));
		++count;
	}

	/** Builds the weight table once: -1 for every name, then the value of each added word form.
		The indexes map and values vector are released afterwards.
	*/
	protected void terminalCount() {
		if (weights != null) return;
		int nameCount = vocabulary.getNodeVector().size();
		weights = new float[nameCount];
		for(int i=0; i<nameCount; ++i) {
			weights[i] = -1;
		}
		int termCount = indexes.size();
		for(int i=0, n=termCount; i<n; ++i) {
			int classIndex = indexes.indexAt(i);
			weights[classIndex] = ((Float)values.elementAt(i)).floatValue();
		}
		indexes = null;
		values = null;
	}

	/** Outputs a string for each set feature with its name and value,
		skipping names whose class has already been output.
		@param entity Prefix for each output string.
		@param score Output parameter accumulates the strings.
		@param base Number of leading characters to skip in each label.
	*/
	public void collectFeatures(String entity, Vector score, int base) {
		if (weights == null) this.terminalCount();
		String baseName = entity+grabString("");
		String endTag = grabString("");
		boolean[] done = new boolean[weights.length];		// done flags
		for(int i=0, n=done.length; i<n; ++i)
		{ if (weights[i] < 0) continue;
			int group = vocabulary.getClassIndex(i);
			if (group == -1) continue;
			if (done[group]) continue;
			done[i] = true;
			String termName = (String)vocabulary.labelList.elementAt(i);
			score.addElement(baseName+termName.substring(base)+grabString("")+weights[i]+endTag);
		}
	}

	/** Gets the category string of this feature. */
	public String countCategories() {
		return grabString("");
	}

	/** Decodes an encoded string constant by XOR with a repeating five-value key. */
	private static String grabString(String line) {
		char[] buffer = line.toCharArray();
		int size = buffer.length;
		int loop = 0;
		do {
			char stuff = buffer[loop];
			switch(loop%5) {
case 0: stuff ^= 22; break;
case 1: stuff ^= 110; break;
case 2: stuff ^= 67; break;
case 3: stuff ^= 88; break;
default: stuff ^= 115; break;
}
			buffer[loop] = stuff;
			loop++;
		} while (loop < size);
		return new String(buffer);
	}
}
