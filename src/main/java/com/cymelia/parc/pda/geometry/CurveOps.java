package com.cymelia.parc.pda.geometry;

/**
 * Operations on curves.
 */
public class CurveOps {

	/**
	 * The points of a spine, from its start to its end, in an array of their
	 * own.
	 */
	public static Point[] pointsOf(Spine spine) {
		Point[] points = new Point[spine.getPointCount()];
		System.arraycopy(spine.getPoints(), 0, points, 0, points.length);
		return points;
	}
}
