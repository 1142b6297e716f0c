package app.graph;

/**
 * A segmentation found for a GraphLayout: the label of each region, in the
 * order of the layout's regions.
 */
public class SegmentResult {

	public int[] labels;

	public SegmentResult(int[] labels) {
		this.labels = labels;
	}
}
