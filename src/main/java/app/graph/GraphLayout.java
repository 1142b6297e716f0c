package app.graph;

import Maps.GridCell;
import Maps.Segmenter;

import java.util.Vector;

/**
 * The problem a segmentation search solves: give each region of a map one
 * of a number of colour labels, neighbouring regions told apart, with a
 * preference (cost) per label and a dissimilarity per pair of labels.
 */
public class GraphLayout {

	/** Per-label costs: every label alike, light (first) labels first, dark (last) labels first. */
	public static final double[] UNIFORM_WEIGHTS = {1, 1, 1, 1};
	public static final double[] LIGHT_WEIGHTS = {.5, 1, 1, 1};
	public static final double[] DARK_WEIGHTS = {1, 1, 1, .5};

	/** Label dissimilarities, from the tables of Segmenter. */
	public static final double[][] TENTH_DIAGONAL_WEIGHTS = Segmenter.similarity[0];
	public static final double[][] ZERO_DIAGONAL_WEIGHTS = Segmenter.dissimilarity[0];
	public static final double[][] LINEAR_TENTH_DISTANCES = Segmenter.perLabelWeights[3];
	public static final double[][] HALF_WEIGHTS = Segmenter.similarity[1];
	public static final double[][] MIXED_HALF_WEIGHTS = Segmenter.mixedWeights[2];

	/** The regions (GridCell), each with its neighbours. */
	public final Vector regions;

	/**
	 * The search methods of Registry would read the label count, the
	 * metric, the callback, the costs and the dissimilarities; none is
	 * written, so only the regions are kept.
	 */
	public GraphLayout(Vector regions, int labelCount, DistanceMetric metric, RegionCallback callback,
			int placements, double[] labelCosts, double[][] dissimilarity,
			boolean useCorners, boolean cornersDistant) {
		this.regions = regions;
	}

	/** The label of each region, indexed by the region's value. */
	public int[] computeDistances(SegmentResult result) {
		int max = 0;
		for (int i = 0; i < regions.size(); i++)
			max = Math.max(max, ((GridCell) regions.elementAt(i)).value);
		int[] labels = new int[max + 1];
		for (int i = 0; i < regions.size() && i < result.labels.length; i++)
			labels[((GridCell) regions.elementAt(i)).value] = result.labels[i];
		return labels;
	}
}
