package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.util.Vector;

/** A feature that only records which names are set
 	and outputs the names of the set features.<p>
		@see WordGraph
*/

public class BooleanFeature extends FeatureScorer {

	/** Word indexes of the set features. */
	protected NameUtil.IndexMap indexes;
	/** Flag per name, true where a feature is set. */
	protected boolean[] flags;

	/** Attaches this feature to a data graph.
		@param graph Data graph to use.
	*/
	public void addToGraph(DataGraph graph) {
		super.addToGraph(graph);
		if (this.flags == null) this.terminalCount();
	}

	/** Detaches this feature from a data graph; nothing is released.
		@param graph Data graph that was used.
	*/
	public void removeFromGraph(DataGraph graph) {
	}

	/** Builds the flag table, one flag per name, and releases the indexes map.
	*/
	protected void terminalCount() {
		this.flags = new boolean[vocabulary.getNodeVector().size()];
		int termCount = indexes.size();
		for(int i=0; i<termCount; ++i) {
			this.flags[indexes.indexAt(i)] = true;
		}
		indexes = null;
	}

	/** Outputs a string for each set feature with its name.
		@param entity Prefix for each output string.
		@param score Output parameter accumulates the strings.
		@param base Number of leading characters to skip in each label.
	*/
	public void collectFeatures(String entity, Vector score, int base) {
		if (flags == null) this.terminalCount();
		String baseName = entity+grabString("");
		String endTag = grabString("");
		for(int i=0, n=flags.length; i<n; ++i)
		{ if (!flags[i]) continue;
			String termName = (String)vocabulary.labelList.elementAt(i);
			score.addElement(baseName+termName.substring(base)+""+endTag);
		}
	}

	/** Gets the category string of this feature.
		@return Category string.
	*/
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
case 0: stuff ^= 25; break;
case 1: stuff ^= 27; break;
case 2: stuff ^= 76; break;
case 3: stuff ^= 108; break;
default: stuff ^= 53; break;
}
			buffer[loop] = stuff;
			loop++;
		} while (loop < size);
		return new String(buffer);
	}
}
