package app.graph;

/**
 * The ways a region takes its colour label: with certainty, or as a
 * distribution over the labels.
 */
public class ColorModel2 implements RegionCallback {

	/** Each region takes the one most likely label. */
	public static final ColorModel2 PROBABILISTIC = new ColorModel2();

	/** Each region takes a blend of the labels. */
	public static final ColorModel2 FUZZY = new ColorModel2();
}
