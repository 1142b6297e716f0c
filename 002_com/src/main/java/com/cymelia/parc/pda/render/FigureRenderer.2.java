package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.EdgeLinkMCCCCurveArray;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each color constant masks getRGB() down to the low 24 RGB bits and drops alpha, so it can never
 * set the top bit that the figure visitor reads as its bounding-box request.
 */
public class FigureRenderer
	extends ObjectVisitor {

		// some static colors
		static public long redRgb = Color.red.getRGB() & 0x00FFFFFF;
		static public long greenRgb = Color.green.getRGB() & 0x00FFFFFF;
		static public long blueRgb = Color.blue.getRGB() & 0x00FFFFFF;
		static public long cyanRgb = Color.cyan.getRGB() & 0x00FFFFFF;
		static public long yellowRgb = Color.yellow.getRGB() & 0x00FFFFFF;
		static public long orangeRgb = Color.orange.getRGB() & 0x00FFFFFF;
		static public long magentaRgb = Color.magenta.getRGB() & 0x00FFFFFF;

		/**
		 * The visitors switch style at 4: polylines below it, and circles larger than one pixel
		 * above it.
		 */
		public float scale = 1.0f;

	public synchronized Object visit(Circle circle, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float r = circle.getRadius();
			float x0 = circle.getCenterX() - r;
			float y0 = circle.getCenterY() - r;
			// drawOval takes the top-left corner and size of the bounding box. For center (10,5)
			// and r 3, the box starts at (7,2) and is 6 wide.
			float d = 2.0f * r;
			drawWithColor(circle, color);
			g.drawOval(scaleFloat(x0), scaleFloat(y0),
						scaleFloat(d), scaleFloat(d));
			useColor(color);
			return circle;
		} finally {
			// Runs on every exit, including the early returns for empty shapes and any
			// TaskException.
			releaseGraphics();
		}
	}

	/**
	 * markerRadius must stay half of markerSize, or the center marker drifts off center.
	 */
	static protected int markerSize = 4;
	static protected int markerRadius = 2;

	public synchronized Object visit(Spine spine, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float[] xs = spine.getXs();
			float[] ys = spine.getYs();
			int npts = xs.length;
			g.getColor();
			// Returning here, before drawWithColor, also keeps the xs[0] reads below from failing
			// on an empty spine.
			if (npts <=0 ) {
				return spine;
			}
			drawWithColor(spine, color);
			drawing: {
				// flag 16: draw only a marker at the center
				if (flags == 16L) {
					// Only exactly 16 takes this path. A value of 16 combined with other bits
					// draws the full spine instead.
					float cxf = (spine.getLeft() + spine.getRight()) / 2.0f;
					float cyf = (spine.getTop() + spine.getBottom()) / 2.0f;
					int cx = scaleFloat(cxf);
					int cy = scaleFloat(cyf);
					g.drawOval(cx - markerRadius, cy - markerRadius, markerSize, markerSize);
					if (detachOnSet == 0) break drawing;
				}

				if (npts > 1) {
					g.drawPolyline(scaleFloats(xs), scaleFloats(ys), ys.length);
				}
				// The int cast truncates, so the 0.25 floor yields 0. It only keeps the size from
				// going negative.
				int pointSize =
					(int) FloatMath.max(0.25f, scaleFloat(0.25f));
				int x0 = scaleFloat(xs[0]);
				int y0 = scaleFloat(ys[0]);
				for (int i = 0; i < npts; i++) {
					int x = scaleFloat(xs[i]);
					int y = scaleFloat(ys[i]);
					// flag 0x40: fill the end points
					if ((flags & 0x40L) != 0
						&& (i == 0 || i == npts - 1)) {
						g.fillOval(x - pointSize / 2, y - pointSize / 2,
								   pointSize, pointSize);
						if (detachOnSet != 0)
							g.drawOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
					} else {
						g.drawOval(x - pointSize / 2, y - pointSize / 2,
								   pointSize, pointSize);
					}
				}
				// A junction that is not simple is joined to the spine's first point, and below to
				// its last point, through its (X3, Y3) point.
				Junction junction = spine.getStartJunction();
				if (junction != null && !junction.isSimple()) {
					g.drawLine(scaleFloat(junction.getX3()), scaleFloat(junction.getY3()),
						scaleFloat(xs[0]), scaleFloat(ys[0]));
				}
				junction = spine.getEndJunction();
				if (junction != null && !junction.isSimple()) {
					int last = xs.length - 1;
					g.drawLine(scaleFloat(xs[last]), scaleFloat(ys[last]),
						scaleFloat(junction.getX3()), scaleFloat(junction.getY3()));
				}
			}
			useColor(color);
			return spine;
		} finally {
			releaseGraphics();
		}
	}

	static public int dashLength = 2;
	static public int gapLength = 6;
	public synchronized Object visit(CurveArray curveArray, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float[] xs = curveArray.getXs();
			float[] ys = curveArray.getYs();
			int npts = xs.length;
			if (npts <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			drawing: {
				// This is an equality test, not a bit test, so dashing happens only when no other
				// flag is set.
				if (flags == 16777216L) {
					// draw a dashed line
					boolean draw = true;
					int count = 0;
					for (int i = 0; i < npts; i++) {
						if (draw) {
							int x = scaleFloat(xs[i]);
							int y = scaleFloat(ys[i]);
							// A zero-length line draws a single pixel.
							g.drawLine(x, y, x, y);
						}
						// Dashes and gaps are counted in curve points, not pixels. With dashLength
						// 2 and gapLength 6, points 0-3 are drawn and 4-10 skipped. Points 11-13
						// are drawn next, so after the first dash each dash has 3 points and each
						// gap has 7.
						if (draw && count > dashLength) { draw = !draw; count = 0; }
						if (!draw && count > gapLength) {draw = !draw; count = 0; }
						count += 1;
					}
				} else {
					// flag 16: draw only a marker at the center
					if (flags == 16L) {
						float cxf = (curveArray.getLeft() + curveArray.getRight()) / 2.0f;
						float cyf = (curveArray.getTop() + curveArray.getBottom()) / 2.0f;
						int cx = scaleFloat(cxf);
						int cy = scaleFloat(cyf);
						g.drawOval(cx, cy, 1, 2);
						if (detachOnSet == 0) break drawing;
					}
					// draw it as a polyline if the scale is not too big
					if (scale < 4) {
						g.drawPolyline(scaleFloats(xs), scaleFloats(ys), ys.length);
						// Below scale 4, the per-point circles are left out.
						if (detachOnSet == 0) break drawing;
					}

					// draw small circles at each point
					int pointSize =
						(int) FloatMath.max(0.25f, scaleFloat(0.25f));

					int x0 = 0;
					int y0 = 0;
					for (int i = 0; i < npts; i++) {
						int x = scaleFloat(xs[i]);
						int y = scaleFloat(ys[i]);
						// flag 0x40: fill the end points
						if ((flags & 0x40L) != 0
							&& (i == 0 || i == npts - 1)) {
							g.fillOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
							if (detachOnSet != 0)
								g.drawOval(x - pointSize / 2, y - pointSize / 2,
										   pointSize, pointSize);
						} else {
							g.drawOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
						}
						// flag 0x20000000: color the points and link them
						if ((flags & 0x20000000L) != 0) {
							// The previous color is saved and restored so that each point's red,
							// green or blue does not carry into the next outline.
							Color c0 = g.getColor();
							// When pointSize is below 2, the inner fill has no area.
							int pointSize2 = pointSize - 2;
							// draw every next point in a different color
							switch (i % 3) {
							case 0: g.setColor(Color.red); if (detachOnSet == 0) break;
							case 1: g.setColor(Color.green); if (detachOnSet == 0) break;
							case 2: g.setColor(Color.blue); break;
							}
							g.fillOval(x - pointSize2/2, y - pointSize2/2,
									pointSize2, pointSize2
									);
							// x0/y0 are updated only while this flag is set, so the link line
							// starts from the second point.
							if (i > 0) {
								g.drawLine(x0, y0, x, y);
							}
							// remember the previous point
							x0 = x;
							y0 = y;
							g.setColor(c0);
						}
					}
				}
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	public synchronized Object visit(MCCCCurveArray curveArray,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float xm = curveArray.offsetX / 2.0f; // to go to pixel coords
			float ym = curveArray.offsetY / 2.0f; // to go to pixel coords
			int[] directions = curveArray.directions;
			// draw a bitmap outline
			if (curveArray.pointCount <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			int pointSize = 1;
			// At scale 4 or below, outline points stay one pixel.
			if (scale > 4) {
				pointSize = (int) FloatMath.max(0.25f, scaleFloat(0.25f));
				if (detachOnSet != 0) pointSize = 1;
			}
			int x0 = scaleFloat(xm);
			int y0 = scaleFloat(ym);
			g.drawOval(x0 - pointSize / 2, y0 - pointSize / 2,
					   pointSize, pointSize);
			for (int i = 1; (i == 1 && detachOnSet != 0) || i < curveArray.pointCount; i++) {
				// directions[0] is never read, because the first point is the offset itself. Each
				// code must index dxTable/dyTable. Each step is halved like the offset, so it
				// stays in the same units.
				int k = directions[i];
				xm += MCCCCurveArray.dxTable[k] / 2.0f;
				ym += MCCCCurveArray.dyTable[k] / 2.0f;
				int x = scaleFloat(xm);
				int y = scaleFloat(ym);
				g.drawOval(x - pointSize / 2, y - pointSize / 2,
						   pointSize, pointSize);
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	public synchronized Object visit(
		EdgeLinkMCCCCurveArray curveArray,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float xm = curveArray.offsetX / 2.0f; // to go to pixel coords
			float ym = curveArray.offsetY / 2.0f; // to go to pixel coords
			int[] directions = curveArray.directions;
			// draw a bitmap outline
			if (curveArray.pointCount <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			int pointSize = 1;
			if (scale > 4) {
				pointSize = (int) FloatMath.max(0.25f, scaleFloat(0.25f));
				if (detachOnSet != 0) pointSize = 1;
			}
			int x0 = scaleFloat(xm);
			int y0 = scaleFloat(ym);
			g.drawOval(x0 - pointSize / 2, y0 - pointSize / 2,
					   pointSize, pointSize);
			for (int i = 1; (i == 1 && detachOnSet != 0) || i < curveArray.pointCount; i++) {
				int k = directions[i];
				xm += MCCCCurveArray.dxTable[k] / 2.0f;
				ym += MCCCCurveArray.dyTable[k] / 2.0f;
				int x = scaleFloat(xm);
				int y = scaleFloat(ym);
				g.drawOval(x - pointSize / 2, y - pointSize / 2,
						   pointSize, pointSize);
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Nested visits acquire and release graphics on their own. Java monitors are reentrant, so
	 * these synchronized calls on this visitor do not block.
	 */
	public synchronized Object visit(ConnectedFigure2 figure,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			drawWithColor(figure, color);
			Bitmap bitmap = figure.getBitmap();
			// Flags of 0 mean the default view: bitmap, contours and spines.
			if (flags == 0 || (flags & 0x80000L) != 0) {
				visit(bitmap, 0L, 0L);
			}
			if (flags == 0 || (flags & 0x800L) != 0) {
				// the given color is used only when the flag asks for it
				long contourColor = (color != 0 && (flags & 0x800L) != 0 && detachOnSet == 0)
					? color : redRgb;
				Vector contours = figure.getContours();
				if (contours != null) {
					Enumeration e = contours.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						// The contours vector must hold only CurveArray elements, or the cast
						// throws.
						visit((CurveArray) e.nextElement(), 0L, contourColor);
					}
				}
			}
			if ((flags & 0x10000000L) != 0) {
				// Curves, junctions and end junctions use the given color and fall back only when
				// it is 0. Contours and spines use their fixed color unless their own flag is set.
				long curveColor = (color == 0 && detachOnSet == 0) ? yellowRgb : color;
				Vector curves = figure.getCurves();
				if (curves != null) {
					Enumeration e = curves.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit((CurveArray) e.nextElement(), 0L, curveColor);
					}
				}
			}
			if ((flags & 0x40000000L) != 0) {
				long junctionColor = (color == 0 && detachOnSet == 0) ? blueRgb : color;
				Vector junctions = figure.getJunctions();
				if (junctions != null) {
					Enumeration e = junctions.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit(((Junction) e.nextElement()).getPoint(), 512L, junctionColor);
					}
				}
			}
			if ((flags & 0x40L) != 0) {
				long endColor = (color == 0 && detachOnSet == 0) ? cyanRgb : color;
				Vector endJunctions = figure.getEndJunctions();
				if (endJunctions != null) {
					Enumeration e = endJunctions.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit(((Junction) e.nextElement()).getPoint(), 512L, endColor);
					}
				}
			}
			if (flags == 0 || (flags & 0x4000000L) != 0) {
				// the given color is used only when the flag asks for it
				long spineColor = (color != 0 && (flags & 0x4000000L) != 0 && detachOnSet == 0)
					? color : greenRgb;
				Vector spines = figure.getSpines();
				if (spines != null) {
					Enumeration e = spines.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						// Spines are passed 0x40, so their end points are drawn filled.
						visit((Spine) e.nextElement(), 64L, spineColor);
					}
				}
			}
			if ((flags & 0x200L) != 0) {
				// getCornerPoints() is not null-checked here, so a figure drawn with this flag
				// must return a vector.
				Enumeration e = figure.getCornerPoints().elements();
				boolean skipTest = detachOnSet != 0;
				while (skipTest || e.hasMoreElements()) {
					skipTest = false;
					CornerPoint point = (CornerPoint) e.nextElement();
					// corners with negative curvature in magenta, the others in orange
					if (point.curvature < 0.0) {
						visit((Point) point, 512L, magentaRgb);
						if (detachOnSet == 0) continue;
					}
					visit((Point) point, 512L, orangeRgb);
				}
			}
			// the top bit of the color asks for a bounding box
			if ((color & 0x8000000000000000L) != 0) {
				// Both edges are inclusive, so a box with left 10 and right 19 is 10 units wide
				// before scaling.
				int x = scaleFloat(figure.getLeft());
				int y = scaleFloat(figure.getTop());
				int width = scaleFloat(figure.getRight() - figure.getLeft() + 1.0f);
				int height = scaleFloat(figure.getBottom() - figure.getTop() + 1.0f);
				int margin = scaleFloat(1);
				g.drawRect(x - margin, y - margin, width + margin, height + margin);
			}
			useColor(color);
			return figure;
		} finally {
			releaseGraphics();
		}
	}
}
