package app.graph;

/**
 * The colour labels a segmentation assigns, compared by their distance in
 * the label tables of the layout.
 */
public class ColorLabelSet implements DistanceMetric {

	/** The labels 0 .. n-1 of a layout with n labels. */
	public static final ColorLabelSet DEFAULT = new ColorLabelSet();
}
