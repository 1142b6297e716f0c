/*
 * Receives curve points, either by coordinates or as a Point with a float value.
 */
package com.cymelia.parc.pda.geometry;

public interface CurveSink {

		public void addPoint(float newX, float newY);

		public void addPointAt(
			float value,
			Point endPoint);

		public void moveToPoint(
			float value,
			Point endPoint);

		public Point getCurrentPoint();

	}
