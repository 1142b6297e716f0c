/*
 * Wraps a PenPoint as a scene node: each drawing and measuring call is passed straight to the
 * wrapped point, and the bounds are a 2 by 2 box around its current position.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;

public class PenDot extends SceneNode implements BoundsHolder, CurveSink, SmoothCurveSink {
	static final long serialVersionUID = 2293102093542032535L;

	protected PenPoint pen;
	/**
	 * Keeps the given point itself, so later changes to it move the dot; with a null point, every
	 * later method call throws NullPointerException.
	 */
	public PenDot(PenPoint point) {
		pen = point;
	}

	public float measure(int a, int b) {
		return pen.measure(a,b);
	}
	public PenPoint getPenPoint() {
		return pen;
	}

	public void addPoint(float x, float y) {
		pen.addPoint(x,y);
	}

	public void addPointAt(float eventDisplacement, Point point)
	{
		pen.addPointAt(eventDisplacement, point);
	}

	public void moveToPoint(float eventDisplacement, Point point)
	{
		pen.moveToPoint(eventDisplacement, point);
	}

	public Point getCurrentPoint()
	{
		return pen.getCurrentPoint();
	}

	// bounds of the dot: one unit around the pen point
	public float red() {
		return pen.getX()-1;
	}
	public float green() {
		return pen.getY()-1;
	}
	public float blue() {
		return pen.getX()+1;
	}
	public float alpha() {
		return pen.getY()+1;
	}

	/**
	 * A new box is built on each call from the current position: a pen at (5, 7) gives corners (4,
	 * 6) and (6, 8).
	 */
	public BoundingBoxDelegate getBoundingBox() {
		return new BoundingBoxDelegate(red(),green(),blue(),alpha());
	}
	public void curveToPoint(float x, Point point)
	{
		pen.curveToPoint(x, point);
	}
	public void quadToPoint(float x, Point point) {
		pen.quadToPoint(x, point);
		
	}

	public void cubicToPoint(float x, float wx, Point point)
	{
		pen.cubicToPoint(x, wx, point);
	}



}
