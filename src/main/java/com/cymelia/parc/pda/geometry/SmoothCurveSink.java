/*
 * Adds curve, quadratic and cubic segments, each taking tension values and a passing Point.
 */
package com.cymelia.parc.pda.geometry;

public interface SmoothCurveSink extends CurveSink {

	public void curveToPoint(float tension, Point pass);

	public void quadToPoint(float tension, Point pass);

	public void cubicToPoint(
		float tension1,
		float tension2,
		Point pass);


}
