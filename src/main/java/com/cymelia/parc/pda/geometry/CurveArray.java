package com.cymelia.parc.pda.geometry;

import java.io.Serializable;
import java.util.Enumeration;

import app.image.BinaryImage;
import com.cymelia.parc.pda.math.FloatMath;
import com.objectspace.jgl.DList;

/**
 * A curve given by an array of points, in drawing order. Each point may
 * carry an int value (a width or a pixel index). The degree tells what
 * the curve was made from.
 */
public class CurveArray extends GeometryDataObject implements BoundsHolder, Serializable {

	/** The points: the first numPoints of the array (all of it once the curve is built). */
	public Point[] points;

	protected int numPoints;

	/** The index range of a larger curve that this curve stands for. */
	protected int startIndex, endIndex;

	protected int[] widths;

	protected int degree;

	static final long serialVersionUID = 3184720943347621147L;

	// ============
	// ---- constructors

	/**
	 * An empty curve with room for n points, which copy and copyReversed
	 * fill.
	 */
	public CurveArray(int n) {
		points = new Point[n];
		endIndex = n - 1;
	}

	/**
	 * An empty curve with room for the points from startIndex to endIndex
	 * of a larger curve, which it stands for.
	 */
	public CurveArray(int startIndex, int endIndex) {
		this(Math.max(0, endIndex - startIndex + 1));
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * A curve through the given points.
	 */
	public CurveArray(Point[] points, int degree) {
		setPoints(points);
		this.degree = degree;
		endIndex = numPoints - 1;
	}

	/**
	 * A curve through the points (xs[i], ys[i]).
	 */
	public CurveArray(float[] xs, float[] ys, int degree) {
		this(xs, ys, degree, null);
	}

	/**
	 * A curve through the points (xs[i], ys[i]), each with a value.
	 */
	public CurveArray(float[] xs, float[] ys, int degree, int[] widths) {
		Point[] ps = new Point[xs.length];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = new Point(xs[i], ys[i]);
		}
		setPoints(ps);
		this.degree = degree;
		this.widths = widths;
		endIndex = numPoints - 1;
	}

	protected void setPoints(Point[] ps) {
		points = ps;
		numPoints = ps.length;
	}

	// ============
	// ---- building

	/**
	 * Starts the curve again at a point.
	 */
	public void moveTo(Point p) {
		setPoints(new Point[] { new Point(p.getX3(), p.getY3()) });
	}

	/**
	 * Adds the points of a straight line from the last point to p, one
	 * unit apart, ending at p.
	 */
	public void lineTo(Point p) {
		if (numPoints == 0) {
			moveTo(p);
			return;
		}
		Point[] line = linePoints(points[numPoints - 1], p);
		Point[] ps = new Point[numPoints + line.length - 1];
		System.arraycopy(points, 0, ps, 0, numPoints);
		System.arraycopy(line, 1, ps, numPoints, line.length - 1);
		setPoints(ps);
	}

	/**
	 * The straight line from a to b as a curve of points one unit apart.
	 */
	public static CurveArray lineBetween(Point a, Point b) {
		return new CurveArray(linePoints(a, b), 1);
	}

	private static Point[] linePoints(Point a, Point b) {
		float dx = b.getX3() - a.getX3(), dy = b.getY3() - a.getY3();
		int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy)));
		Point[] ps = new Point[steps + 1];
		for (int i = 0; i <= steps; i++) {
			ps[i] = new Point(a.getX3() + dx * i / steps, a.getY3() + dy * i / steps);
		}
		return ps;
	}

	/**
	 * A new curve with the points of a followed by those of b; a may be
	 * null.
	 */
	public static CurveArray concatenate(CurveArray a, CurveArray b) {
		if (a == null) {
			return new CurveArray(copyPoints(b.points), b.degree);
		}
		Point[] ps = new Point[a.numPoints + b.numPoints];
		System.arraycopy(copyPoints(a.points), 0, ps, 0, a.numPoints);
		System.arraycopy(copyPoints(b.points), 0, ps, a.numPoints, b.numPoints);
		return new CurveArray(ps, a.degree);
	}

	/**
	 * Copies count points of src from srcStart to dst from dstStart.
	 */
	public static void copy(CurveArray src, CurveArray dst, int srcStart, int dstStart, int count) {
		for (int i = 0; i < count; i++) {
			Point p = src.points[srcStart + i];
			dst.points[dstStart + i] = new Point(p.getX3(), p.getY3());
		}
		dst.numPoints = Math.max(dst.numPoints, dstStart + count);
	}

	/**
	 * Copies count points of src from srcStart to dst from dstStart in
	 * reverse order.
	 */
	public static void copyReversed(CurveArray src, CurveArray dst, int srcStart, int dstStart, int count) {
		for (int i = 0; i < count; i++) {
			Point p = src.points[srcStart + count - 1 - i];
			dst.points[dstStart + i] = new Point(p.getX3(), p.getY3());
		}
		dst.numPoints = Math.max(dst.numPoints, dstStart + count);
	}

	private static Point[] copyPoints(Point[] ps) {
		Point[] out = new Point[ps.length];
		for (int i = 0; i < ps.length; i++) {
			out[i] = new Point(ps[i].getX3(), ps[i].getY3());
		}
		return out;
	}

	// ============
	// ---- tracing thin binary images

	/**
	 * The ink pixels (value 1) of a thin image with exactly one ink
	 * neighbour, as a list of Points.
	 */
	public static DList findEndpoints(BinaryImage image) {
		DList ends = new DList();
		byte[][] rows = image.pixelRows();
		for (int y = 0; y < image.Y(); y++) {
			for (int x = 0; x < image.X(); x++) {
				if (rows[y][x] == 1 && countNeighbours(rows, x, y) == 1) {
					ends.add(new Point(x, y));
				}
			}
		}
		return ends;
	}

	/**
	 * Follows the ink pixels of a thin image into curves: first from each
	 * of the given end points, then around the loops that are left.
	 */
	public static DList traceCurves(BinaryImage image, DList endpoints) {
		byte[][] rows = image.pixelRows();
		boolean[][] used = new boolean[image.Y()][image.X()];
		DList curves = new DList();
		for (Enumeration e = endpoints.elements(); e.hasMoreElements();) {
			Point p = (Point) e.nextElement();
			int x = (int) p.getX3(), y = (int) p.getY3();
			if (!used[y][x]) {
				curves.add(follow(rows, used, x, y));
			}
		}
		for (int y = 0; y < image.Y(); y++) {
			for (int x = 0; x < image.X(); x++) {
				if (rows[y][x] == 1 && !used[y][x]) {
					curves.add(follow(rows, used, x, y));
				}
			}
		}
		return curves;
	}

	private static CurveArray follow(byte[][] rows, boolean[][] used, int x, int y) {
		DList trail = new DList();
		while (true) {
			used[y][x] = true;
			trail.add(new Point(x, y));
			int next = -1;
			// prefer the 4-neighbours, so that diagonal shortcuts are not taken
			for (int k = 0; k < 8 && next < 0; k++) {
				int nx = x + NEIGHBOUR_X[k], ny = y + NEIGHBOUR_Y[k];
				if (ny >= 0 && ny < rows.length && nx >= 0 && nx < rows[0].length
						&& rows[ny][nx] == 1 && !used[ny][nx]) {
					next = k;
				}
			}
			if (next < 0) {
				break;
			}
			x += NEIGHBOUR_X[next];
			y += NEIGHBOUR_Y[next];
		}
		Point[] ps = new Point[trail.size()];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = (Point) trail.at(i);
		}
		return new CurveArray(ps, 1);
	}

	private static final int[] NEIGHBOUR_X = { 1, 0, -1, 0, 1, -1, -1, 1 };

	private static final int[] NEIGHBOUR_Y = { 0, -1, 0, 1, -1, -1, 1, 1 };

	private static int countNeighbours(byte[][] rows, int x, int y) {
		int n = 0;
		for (int k = 0; k < 8; k++) {
			int nx = x + NEIGHBOUR_X[k], ny = y + NEIGHBOUR_Y[k];
			if (ny >= 0 && ny < rows.length && nx >= 0 && nx < rows[0].length && rows[ny][nx] == 1) {
				n++;
			}
		}
		return n;
	}

	// ============
	// ---- points

	public Point[] getPoints() { return points; }

	public int getPointCount() { return numPoints; }

	public int numPoints() { return numPoints; }

	public int size() { return numPoints; }

	public int count() { return numPoints; }

	public int getSize() { return numPoints; }

	public int length() { return numPoints; }

	public Point pointAt(int i) { return points[i]; }

	public Point getPoint(int i) { return points[i]; }

	public Point getIthPoint(int i) { return points[i]; }

	public Point startPoint() { return points[0]; }

	public Point endPoint() { return points[numPoints - 1]; }

	public int[] getWidths() { return widths; }

	public int getDegree() { return degree; }

	public void setMode(int degree) { this.degree = degree; }

	public float[] getXs() {
		float[] xs = new float[numPoints];
		for (int i = 0; i < numPoints; i++) xs[i] = points[i].getX3();
		return xs;
	}

	public float[] getYs() {
		float[] ys = new float[numPoints];
		for (int i = 0; i < numPoints; i++) ys[i] = points[i].getY3();
		return ys;
	}

	/** The indices of the corners (CurveStructure.corners) among the given points. */
	public app.codec.IntVector extract(Point[] ps) {
		float[] xs = new float[ps.length], ys = new float[ps.length];
		for (int i = 0; i < ps.length; i++) {
			xs[i] = ps[i].getX3();
			ys[i] = ps[i].getY3();
		}
		return Maps.CurveStructure.corners(xs, ys, ps.length, isClosed());
	}

	/** True if the curve ends where it starts. */
	public boolean isClosed() {
		return numPoints > 2 && points[0].equalsPoint(points[numPoints - 1]);
	}

	/** The length of the curve along its points. */
	public float getLength() {
		float total = 0.0F;
		for (int i = 1; i < numPoints; i++) {
			total += GeometryUtils.distance(points[i - 1], points[i]);
		}
		return total;
	}

	// ---- moving, rotating, scaling

	public void translate(float dx, float dy) {
		for (int i = 0; i < numPoints; i++) {
			points[i].addPoint(dx, dy);
		}
	}

	public void addPoint(float dx, float dy) {
		translate(dx, dy);
	}

	public void addPointAt(float angle, Point center) {
		for (int i = 0; i < numPoints; i++) {
			GeometryUtils.placeAtAngle(points[i], angle, center);
		}
	}

	public void moveToPoint(float factor, Point center) {
		for (int i = 0; i < numPoints; i++) {
			GeometryUtils.extendFrom(points[i], factor, center);
		}
	}

	public Point getCurrentPoint() {
		return numPoints == 0 ? null : points[numPoints - 1];
	}

	// ---- bounds

	public float red() {
		float v = Float.MAX_VALUE;
		for (int i = 0; i < numPoints; i++) v = Math.min(v, points[i].getX3());
		return v;
	}

	public float green() {
		float v = Float.MAX_VALUE;
		for (int i = 0; i < numPoints; i++) v = Math.min(v, points[i].getY3());
		return v;
	}

	public float blue() {
		float v = -Float.MAX_VALUE;
		for (int i = 0; i < numPoints; i++) v = Math.max(v, points[i].getX3());
		return v;
	}

	public float alpha() {
		float v = -Float.MAX_VALUE;
		for (int i = 0; i < numPoints; i++) v = Math.max(v, points[i].getY3());
		return v;
	}

	public float getLeft() { return red(); }

	public float getTop() { return green(); }

	public float getRight() { return blue(); }

	public float getBottom() { return alpha(); }

	/** Moves the curve so that its left edge is at the value. */
	public void setLeft(float value) { translate(value - red(), 0.0F); }

	public void setTop(float value) { translate(0.0F, value - green()); }

	public void setRight(float value) { translate(value - blue(), 0.0F); }

	public void setBottom(float value) { translate(0.0F, value - alpha()); }

	public BoundingBoxDelegate getBoundingBox() {
		return new BoundingBoxDelegate(red(), green(), blue(), alpha());
	}

	/** Sets a box to the bounds of the curve. */
	public void fillBounds(BoundingBoxDelegate box) {
		box.setLeft(red());
		box.setTop(green());
		box.setRight(blue());
		box.setBottom(alpha());
	}

	/**
	 * The pose of the curve: placed at the centroid of its points, turned
	 * from its first point towards its last one, as long as the curve.
	 */
	public Pose getPose() {
		float cx = 0.0F, cy = 0.0F;
		for (int i = 0; i < numPoints; i++) {
			cx += points[i].getX3();
			cy += points[i].getY3();
		}
		cx /= Math.max(1, numPoints);
		cy /= Math.max(1, numPoints);
		Point first = startPoint(), last = endPoint();
		float angle = FloatMath.atan2(last.getY3() - first.getY3(), first.getX3() - last.getX3());
		return new Pose(cx, cy, angle, getLength(), 1.0F);
	}

	public Polygon getPolygon() {
		return new Polygon(new Path(copyPoints(points)));
	}

	/**
	 * A path through the points of the curve, keeping points at least
	 * spacing apart (and always the last one).
	 */
	public Path toPath(float spacing) {
		DList kept = new DList();
		Point last = null;
		for (int i = 0; i < numPoints; i++) {
			Point p = points[i];
			if (last == null || i == numPoints - 1 || GeometryUtils.distance(last, p) >= spacing) {
				last = new Point(p.getX3(), p.getY3());
				kept.add(last);
			}
		}
		return new Path(kept);
	}

	/**
	 * A binary bitmap with the pixels under the points set; thick sets
	 * their neighbours too.
	 */
	public Bitmap toBitmap(boolean thick) {
		int pad = thick ? 1 : 0;
		int left = (int) Math.floor(red()) - pad, top = (int) Math.floor(green()) - pad;
		int w = (int) Math.floor(blue()) - left + 1 + pad, h = (int) Math.floor(alpha()) - top + 1 + pad;
		BinaryImage image = new BinaryImage(w, h, (byte) 0);
		byte[][] rows = image.pixelRows();
		for (int i = 0; i < numPoints; i++) {
			int px = (int) Math.floor(points[i].getX3()) - left, py = (int) Math.floor(points[i].getY3()) - top;
			for (int dy = -pad; dy <= pad; dy++) {
				for (int dx = -pad; dx <= pad; dx++) {
					rows[py + dy][px + dx] = 1;
				}
			}
		}
		return new Bitmap(image, left, top);
	}

	// ============
	// ---- arcs

	/**
	 * The circular arc that fits the points best (least squares), or the
	 * straight segment from the first point to the last when they lie on
	 * a line.
	 */
	public Arc fitArc() {
		return fitArc(points, 0, numPoints);
	}

	/**
	 * The arc fitted to the points that an iterator over this curve
	 * visits.
	 */
	public Arc toArc(CurveArrayIterator iterator) {
		CurveArrayIterator it = (CurveArrayIterator) iterator.clone();
		DList visited = new DList();
		while (it.hasMoreElements()) {
			visited.add(it.nextElement());
		}
		Point[] ps = new Point[visited.size()];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = (Point) visited.at(i);
		}
		return fitArc(ps, 0, ps.length);
	}

	private static Arc fitArc(Point[] ps, int from, int n) {
		Point first = ps[from], last = ps[from + n - 1];
		if (n < 3) {
			return new Arc(first, last);
		}
		// circle x^2 + y^2 + D x + E y + F = 0 through the points, in least squares
		double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, sxz = 0, syz = 0, sz = 0;
		for (int i = from; i < from + n; i++) {
			double x = ps[i].getX3(), y = ps[i].getY3(), z = x * x + y * y;
			sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y;
			sxz += x * z; syz += y * z; sz += z;
		}
		double[][] a = { { sxx, sxy, sx }, { sxy, syy, sy }, { sx, sy, n } };
		double[] b = { -sxz, -syz, -sz };
		double det = det3(a);
		double scale = Math.max(1.0, sxx + syy);
		if (Math.abs(det) < 1e-9 * scale * scale * n) {
			return new Arc(first, last);
		}
		double[] sol = new double[3];
		for (int k = 0; k < 3; k++) {
			double[][] m = { a[0].clone(), a[1].clone(), a[2].clone() };
			for (int r = 0; r < 3; r++) m[r][k] = b[r];
			sol[k] = det3(m) / det;
		}
		float cx = (float) (-sol[0] / 2), cy = (float) (-sol[1] / 2);
		float r = (float) Math.sqrt(Math.max(0.0, cx * cx + cy * cy - sol[2]));
		float chord = GeometryUtils.distance(first, last);
		if (r > 1000.0F * Math.max(1.0F, chord)) {
			return new Arc(first, last);
		}
		// signed sweep from the first point to the last, passing the middle point
		Point mid = ps[from + n / 2];
		double a0 = Math.atan2(first.getY3() - cy, first.getX3() - cx);
		double am = Math.atan2(mid.getY3() - cy, mid.getX3() - cx);
		double a1 = Math.atan2(last.getY3() - cy, last.getX3() - cx);
		double toMid = wrap(am - a0), toEnd = wrap(a1 - a0);
		double sweep;
		if ((toMid >= 0) == (toEnd >= 0) && Math.abs(toMid) <= Math.abs(toEnd)) {
			sweep = toEnd;
		} else {
			sweep = (toEnd >= 0) ? toEnd - 2 * Math.PI : toEnd + 2 * Math.PI;
		}
		double amid = a0 + sweep / 2;
		float mx = cx + (float) (r * Math.cos(amid)), my = cy + (float) (r * Math.sin(amid));
		// direction of travel at the middle of the arc, in the convention of Arc(p, q)
		double tx = -Math.sin(amid) * Math.signum(sweep), ty = Math.cos(amid) * Math.signum(sweep);
		float angle = FloatMath.atan2((float) ty, (float) -tx);
		return new Arc(mx, my, angle, (float) (r * Math.abs(sweep)), (float) sweep, new Circle(cx, cy, r));
	}

	private static double wrap(double angle) {
		while (angle > Math.PI) angle -= 2 * Math.PI;
		while (angle < -Math.PI) angle += 2 * Math.PI;
		return angle;
	}

	private static double det3(double[][] m) {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
			- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
			+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}

	/**
	 * The mean distance of the points from an arc's circle, or from its
	 * line when it is straight.
	 */
	public float fitError(Arc arc) {
		if (numPoints == 0) {
			return 0.0F;
		}
		float total = 0.0F;
		for (int i = 0; i < numPoints; i++) {
			float px = points[i].getX3(), py = points[i].getY3();
			if (arc.circle != null) {
				float dx = px - arc.circle.getCenterX(), dy = py - arc.circle.getCenterY();
				total += Math.abs((float) Math.sqrt(dx * dx + dy * dy) - arc.circle.getRadius());
			} else {
				// the line through the arc's center along its angle
				float ux = -FloatMath.cos(arc.getAngle()), uy = FloatMath.sin(arc.getAngle());
				total += Math.abs((px - arc.getCenterX()) * uy - (py - arc.getCenterY()) * ux);
			}
		}
		return total / numPoints;
	}
}
