package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;

// Visitor methods that paint each kind of figure object onto the current graphics.
public class FigureRenderer extends Cache {

	public float scale = 1f;

	protected static Color highlightColor = Color.green;

	protected static int markerSize = 4;

	/**
	 * This is integer division. An odd markerSize would round the radius down and put the marker
	 * half a pixel off centre.
	 */
	protected static int markerRadius = markerSize / 2;
	
	public synchronized Object visit(CornerPoint cornerPoint,
			long args__, long flags__) throws TaskException {
		// detachOnSet is read once, before drawing, so every branch below works from the value at
		// entry.
		int dos = detachOnSet;
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(cornerPoint.getX3());
			int y = scaleFloat(cornerPoint.getY3());

			drawWithColor(cornerPoint, flags__);

			if ((args__ & 0x200L) != 0) {
				// At low zoom an outline marker, otherwise a filled one
				marker: {
					// Below scale 4 with dos == 0 only the outline is drawn. With dos != 0 the
					// outline, the filled marker and a second outline are all drawn. From scale 4
					// up, the outline is drawn only when dos != 0.
					if (scale < 4.0) {
						gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
						if (dos == 0) {
							break marker;
						}
					}
					// The filled marker is never smaller than markerSize pixels across.
					int ms = Math.max(markerSize, scaleFloat(1f));
					gt.fillOval(x - ms / 2, y - ms / 2, ms, ms);
					if (dos != 0) {
						gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
					}
				}
			} else {
				gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);

			}

			useColor(flags__);
			return cornerPoint;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(Junction junction,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(junction.getX3());
			int y = scaleFloat(junction.getY3());

			drawWithColor(junction, flags__);
			gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);

			useColor(flags__);
			return junction;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(LSegment lsegment,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();

			float l = lsegment.getLength();
			float a = lsegment.getAngle();
			// getX3/getY3 is the midpoint, and the endpoints sit half a length either side of it.
			// For l=10 and a=0, Cdx=0 and Cdy=5, so the line runs from (x-5, y) to (x+5, y) before
			// scaling.
			float Cdx = l * FloatMath.sin(a) / 2f;
			float Cdy = l * FloatMath.cos(a) / 2f;

			drawWithColor(lsegment, flags__);
			gt.drawLine(scaleFloat(lsegment.getX3() - Cdy), scaleFloat(lsegment
					.getY3()
					+ Cdx), scaleFloat(lsegment.getX3() + Cdy), scaleFloat(lsegment
					.getY3()
					- Cdx));

			useColor(flags__);
			return lsegment;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(LineSegment lineSegment,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			// Set color according to object's annotations and state
			drawWithColor(lineSegment, flags__);
			gt.drawLine(
					scaleFloat(lineSegment.getX1()),
					scaleFloat(lineSegment.getY1()),
					scaleFloat(lineSegment.getX2()),
					scaleFloat(lineSegment.getY2())
			);

			// Reset color to previous
			useColor(flags__);
			return lineSegment;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(SimpleRectangleGraphicObject simpleRectangle,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			// Set color according to object's annotations and state
			drawWithColor(simpleRectangle, flags__);
			// A rectangle with zero or negative width or height draws nothing.
			if (simpleRectangle.getWidth() > 0f && simpleRectangle.getHeight() > 0f) {
				gt.drawRect(scaleFloat(simpleRectangle.getX()),
					scaleFloat(simpleRectangle.getY()),
					scaleFloat(simpleRectangle.getWidth()),
					scaleFloat(simpleRectangle.getHeight()));
			}
			useColor(flags__);
			return simpleRectangle;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(
			SelectionRectangle rect,
			long args__, long flags__) throws TaskException {
		int dos = detachOnSet;
		float hd = rect.getY3() / getScale();
		// The outline is drawn first, so the handles are painted over it.
		visit((SimpleRectangleGraphicObject)rect, args__, flags__);
		// Handles at the four corners and the four edge midpoints
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY(), hd, hd), args__, flags__);
		// Right and bottom handles are inset by hd so that every handle stays inside the
		// rectangle. Edge-midpoint handles are shifted by hd/2 to centre them. For x=0, width=100
		// and hd=8, the top-right handle starts at 92 and the top-middle one at 46.
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY(), hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() / 2 - hd / 2f, rect.getY(), hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY() + rect.getHeight() / 2 - hd / 2f, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() / 2 - hd / 2f, rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY() + rect.getHeight() / 2 - hd / 2f, hd, hd), args__, flags__);
		// The shared Node2.toggled flag is flipped only if detachOnSet was nonzero on entry.
		// Whether visit(RiverPoint) advances detachOnSet depends on that flag.
		if (dos != 0) Node2.toggled = !Node2.toggled;
		return rect;
	}
	

	
	public synchronized Object visit(RotateScaleDragRectangle rect,
			long args__, long flags__) throws TaskException {
		visit(rect.handleTopLeft, args__, flags__);
		visit(rect.handleLeft, args__, flags__);
		visit(rect.handleBottomLeft, args__, flags__);
		visit(rect.handleTop, args__, flags__);
		visit(rect.handleBottom, args__, flags__);
		visit(rect.handleTopRight, args__, flags__);
		visit(rect.handleRight, args__, flags__);
		visit(rect.handleBottomRight, args__, flags__);
		// The two rotate handles are drawn last, so they paint over the scale handles.
		visit(rect.handleRotateTop, args__, flags__);
		visit(rect.handleRotateBottom, args__, flags__);
		return rect;
	}
	
	public synchronized Object visit
	(RotateScaleDragRectangle.RSDragRectangleElement el,
			long args__, long flags__){
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(el.getX3());
			int y = scaleFloat(el.getY3());

			drawWithColor(el, flags__);

			// The first eight handles are square, the rest round
			if (el.getIndex() < 8) {
					gt.drawRect(x - 3, y - 3, 6, 6);
					if (detachOnSet != 0) {
						gt.drawOval(x - 3, y - 3, 6, 6);
					}
			} else {
				gt.drawOval(x - 3, y - 3, 6, 6);

			}

			return el;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(OrientedPoint orientedPoint,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(orientedPoint.getX3());
			int y = scaleFloat(orientedPoint.getY3());
			float dx = FloatMath.cos(orientedPoint.getAngle());
			float dy = FloatMath.sin(orientedPoint.getAngle());

			drawWithColor(orientedPoint, flags__);
			gt.drawOval(x - 2, y - 2, 4, 4);
			// The tick is 4 pixels each side of the centre at any zoom. For angle 0 (dx=1, dy=0)
			// it runs from (x-4, y) to (x+4, y).
			gt.drawLine(x - (int) FloatMath.ceil(4f * dx), y
					+ (int) FloatMath.ceil(4f * dy), x + (int) FloatMath.ceil(4f * dx), y
					- (int) FloatMath.ceil(4f * dy));

			useColor(flags__);
			return orientedPoint;
		} finally {
			releaseGraphics();
		}

	}

	public synchronized Object visit(RiverPoint riverPoint,
			long args__, long flags__) throws TaskException {

		int dos = detachOnSet;
		try {
			Graphics gt = acquireGraphics();
			float fx = scaleFloat(riverPoint.getX3());
			float fy = scaleFloat(riverPoint.getY3());
			// w is a half length in pixels. Two parallel lines of length 2w are drawn along the
			// angle, w either side of the centre. For angle 0 and w=2 they run from (fx-2, fy-2)
			// to (fx+2, fy-2) and from (fx-2, fy+2) to (fx+2, fy+2).
			float w = riverPoint.getLength() * scale / 2f;
			float dx = FloatMath.cos(riverPoint.getAngle());
			float dy = FloatMath.sin(riverPoint.getAngle());

			drawWithColor(riverPoint, flags__);
			gt
					.drawOval(((int) fx) - 2, ((int) fy) - 2, 4, 4);

			gt
					.drawLine(
							(int) (fx - FloatMath.ceil(w * dx) - FloatMath
									.ceil(w * dy)),
							(int) (fy + FloatMath.ceil(w * dy) - FloatMath
									.ceil(w * dx)),
							(int) (fx + FloatMath.ceil(w * dx) - FloatMath
									.ceil(w * dy)),
							(int) (fy - FloatMath.ceil(w * dy) - FloatMath
									.ceil(w * dx)));

			gt
					.drawLine(
							(int) (fx - FloatMath.ceil(w * dx) + FloatMath
									.ceil(w * dy)),
							(int) (fy + FloatMath.ceil(w * dy) + FloatMath
									.ceil(w * dx)),
							(int) (fx + FloatMath.ceil(w * dx) + FloatMath
									.ceil(w * dy)),
							(int) (fy - FloatMath.ceil(w * dy) + FloatMath
									.ceil(w * dx)));

			useColor(flags__);
		} finally {
			releaseGraphics();
		}
		// Only while Node2.toggled is set, detachOnSet becomes its entry value plus one, so each
		// river point drawn in that state advances it by one. Any change made to it during the
		// drawing above is overwritten.
		if (Node2.toggled)
			detachOnSet = dos + 1;
		return riverPoint;

	}

	public synchronized Object visit(PenPath penPath, 
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			int size = penPath.size();
			// An empty path returns before any arrays are made. The finally block still releases
			// the graphics.
			if (size <= 0)
				return penPath;

			// Both arrays are sized once and reused by every pass below.
			int[] xPoints = new int[size];
			int[] yPoints = new int[size];

			Enumeration iterator = penPath.iterator();
			Color oldcolor = penPath.getColor();
			long newFlags = flags__;
			if ((flags__ & 0x4000000000000000L) != 0) {
					// The highlight flag swaps the flags for the path's own RGB without alpha, so
					// the stroke drawn afterwards keeps its colour. A null colour leaves the flags
					// unchanged.
					if(oldcolor!=null)newFlags =  oldcolor.getRGB() & 0x00ffffffL;
					gt.setColor(highlightColor);
					if(args__!=2097152L&&args__!=2097152L) {
						// Highlight by drawing the stroke four times, offset diagonally
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) - 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) - 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) - 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) + 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) + 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) - 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) + 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) + 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
					} else {
					// Highlight by circling every point
					iterator = penPath.iterator();
					for (int i = 0; i < size; i++) {
						int x;
						Point coordinate = (Point) iterator
								.nextElement();
						x = scaleFloat(coordinate.getX3()) - 3;
						int y = scaleFloat(coordinate.getY3()) - 3;
						gt.drawOval(x, y, 6,6);
					}
				}

			}
			// The 0x2000000000000000L bit is always added for the path's own stroke.
			drawWithColor(penPath, newFlags|0x2000000000000000L);

			if (args__ != 2097152L && args__ != 2097152L) {
				iterator = penPath.iterator();
				for (int i = 0; i < size; i++) {
					Point coordinate = (Point) iterator
							.nextElement();
					xPoints[i] = (int) FloatMath
							.round(coordinate.getX3()
									* scale);
					yPoints[i] = (int) FloatMath
							.round(coordinate.getY3()
									* scale);
				}
				gt.drawPolyline(xPoints, yPoints, size);
				useColor(flags__);

			} else {
				// In this mode no polyline is drawn. Each point is evaluated with the original
				// flags instead.
				iterator = penPath.iterator();
				for (int i = 0; i < size; i++) {
					Point coordinate = (Point) iterator
							.nextElement();
					coordinate.evaluate(0L, flags__);
				}

			}
			return penPath;
		} finally {
			releaseGraphics();
		}

	}

}
