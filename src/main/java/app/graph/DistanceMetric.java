package app.graph;

/**
 * How the colours of two regions are compared when a segmentation is laid
 * out (GraphLayout).
 */
public interface DistanceMetric {
}
