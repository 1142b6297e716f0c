package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.io.Serializable;

/** Base class for a model feature over the information in a data graph.
	A feature scorer has a word graph, a name prefix template and scale settings,
	and is attached to a data graph before use.<p>
*/

public abstract class FeatureScorer implements Serializable {

	/** Data graph that this feature is attached to. */
	protected transient DataGraph graph;
	/** Activation flag, initially false. */
	protected boolean active = false;
	/** Weight of this model relative to others. */
	protected double weight = 1.0;
	/** Word graph that records words and names. */
	protected WordGraph vocabulary;
	/** Threshold value, initially -1. */
	protected float threshold = -1.0F;
	/** Learning parameters. */
	protected ScaleSettings accumulator;
	/** Point index read from the attached data graph. */
	protected int size;
	/** Name prefix template. */
	protected NamePrefixer template;
	/** Shared static flag. */
	public static int bypass = 0;
	/** Number of features added. */
	protected int count;

	/** No-op feature scorer constructor. */
	public FeatureScorer() {
	}

	/** Constructs an abstract feature scorer.
		@param vocabulary Word graph that records words and names.
		@param template Name prefix template.
	*/
	public FeatureScorer(WordGraph vocabulary, NamePrefixer template) {
		this.vocabulary = vocabulary;
		this.template = template;
	}

	/** Attaches this feature to a data graph.
		@param graph Data graph to use.
	*/
	public void addToGraph(DataGraph graph) {
		this.graph = graph;
		this.size = graph.getPointIndex();
	}

	/** Detaches this feature from a data graph.
		@param graph Data graph that was used.
	*/
	public abstract void removeFromGraph(DataGraph graph);

	/** Sets the learning rate on the scale settings.
		@param weight New learning rate.
	*/
	public void setLearningRate(float weight) {
		accumulator.setScale(weight);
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

	/** Gets the category string of this feature.
		@return Category string.
	*/
	public abstract String countCategories();

	/** Gets the number of features added.
		@return Number of features added.
	*/
	public int buildAdjacency() {
		return count;
	}

	/** Gets the weight for this model relative to others.
		@return Relative weight for this model.
	*/
	public double linkCount() {
		return weight;
	}
}
