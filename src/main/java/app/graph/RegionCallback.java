package app.graph;

/**
 * How a region takes its label in a segmentation laid out by GraphLayout.
 */
public interface RegionCallback {
}
