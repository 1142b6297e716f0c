package com.cymelia.parc.pda.geometry;

import Maps.CurveConverter;
import Maps.CurveStructure;
import app.codec.IntVector;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.IndexedValue;
import com.objectspace.jgl.DList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A connected figure of a page: a connected piece of the ink of a bitmap,
 * with its contours (the outer one first, then the others) traced by
 * <code>BitmapContour</code>, its skeleton (the ink thinned by
 * <code>BitmapContour</code>) split at its branch points into spines, the
 * junctions where the spines branch and where they end, and the corners of
 * its contours.
 * <P>
 * A figure can be given a class by a classifier. The figures found
 * together on a bitmap are linked to the figures near them, so that the
 * clusters of figures around a figure can be gathered.
 */
public class ConnectedFigure2 extends Node2 implements BoundsHolder {

	/** Type of a figure made from a connected piece of ink. */
	public static final int COMPONENT = 0;

	/** Type of a figure made from all the ink within an outer contour. */
	public static final int CONTOUR = 1;

	/** The largest gap (pixels) between the bounds of two linked figures. */
	static float connectedEps = 6.0F;

	/** Passes of contour thinning: enough to thin any figure to its skeleton. */
	static int thinningDepth = 1000;

	/** Points looked back and ahead along a contour to measure the turn at a corner. */
	static int cornerReach = 3;

	/** The eight neighbours of a pixel, going around it: N, NE, E, SE, S, SW, W, NW. */
	private static final int[] NEIGHBOUR_X = { 0, 1, 1, 1, 0, -1, -1, -1 };

	private static final int[] NEIGHBOUR_Y = { -1, -1, 0, 1, 1, 1, 0, -1 };

	/** The ink of the figure, placed on the page. */
	protected Bitmap bitmap;

	protected int type;

	/** The contours as chain codes (EdgeLinkMCCCCurveArray), in the order of contours. */
	protected Vector chains;

	/** The contours (CurveArray). */
	protected Vector contours;

	/** The contours of the thinned figure (EdgeLinkMCCCCurveArray); null until the skeleton is made. */
	protected Vector thinnedContours;

	/** The spines (Spine); null until the skeleton is made. */
	protected Vector spines;

	/** The junctions where three or more spines meet (Junction). */
	protected Vector junctions;

	/** The junctions where a spine ends (Junction). */
	protected Vector endJunctions;

	/** The corners of the contours (CornerPoint); null until asked for. */
	protected Vector cornerPoints;

	/** The contours cut at their corners (CurveArray); null until asked for. */
	protected Vector curves;

	/** The class given by a classifier, -1 while the figure has none. */
	protected int classification = -1;

	/** The outline of a classified figure. */
	protected Polygon shape;

	/** The probability of each class, as the classifier gave them. */
	protected double[] distribution;

	/** The figures linked to this one, each with the gap (Float) between their bounds. */
	protected Hashtable links = new Hashtable();

	static final long serialVersionUID = 1L;

	// ============
	// ---- constructors

	/**
	 * Makes a figure of the ink of a bitmap (one connected piece, or the
	 * ink within one outer contour), of the given type.
	 */
	public ConnectedFigure2(Bitmap bitmap, int type) {
		this.bitmap = bitmap;
		this.type = type;
		chains = new Vector();
		contours = new Vector();
		DList edges = new BitmapContour(bitmap.toBinary()).getEdges();
		for (Enumeration e = edges.elements(); e.hasMoreElements();) {
			MCCCCurveArray chain = (MCCCCurveArray) e.nextElement();
			chains.addElement(chain);
			contours.addElement(chain.toCurveArray());
		}
	}

	/**
	 * The figures of the connected pieces of the ink of a bitmap.
	 */
	public static ConnectedFigure2[] findComponents(Bitmap bitmap) {
		return toArray(figuresOf(componentsOf(bitmap), COMPONENT));
	}

	/**
	 * The figures of the outer contours of the ink of a bitmap: each holds
	 * all the ink within its outer contour, the pieces in its holes too.
	 */
	public static ConnectedFigure2[] findContours(Bitmap bitmap) {
		DList pieces = (bitmap == null) ? new DList() : bitmap.findRegions(bitmap.fillHoles());
		return toArray(figuresOf(pieces, CONTOUR));
	}

	/**
	 * The figures of the connected pieces of the ink of a bitmap, each
	 * linked to the figures whose bounds lie at most getConnectedEps()
	 * from its own.
	 */
	public static DList listFigures(Bitmap bitmap) {
		DList figures = figuresOf(componentsOf(bitmap), COMPONENT);
		int n = figures.size();
		ConnectedFigure2[] all = toArray(figures);
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				float gap = all[i].gapTo(all[j]);
				if (gap <= connectedEps) {
					all[i].links.put(all[j], Float.valueOf(gap));
					all[j].links.put(all[i], Float.valueOf(gap));
				}
			}
		}
		return figures;
	}

	private static DList componentsOf(Bitmap bitmap) {
		return (bitmap == null) ? new DList() : bitmap.segments(bitmap);
	}

	private static DList figuresOf(DList pieces, int type) {
		DList figures = new DList();
		for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
			figures.add(new ConnectedFigure2((Bitmap) e.nextElement(), type));
		}
		return figures;
	}

	private static ConnectedFigure2[] toArray(DList figures) {
		ConnectedFigure2[] array = new ConnectedFigure2[figures.size()];
		int i = 0;
		for (Enumeration e = figures.elements(); e.hasMoreElements();) {
			array[i++] = (ConnectedFigure2) e.nextElement();
		}
		return array;
	}

	// ============
	// ---- parts

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The type the figure was made with: COMPONENT or CONTOUR. */
	public int getType() {
		return type;
	}

	/** The contours (CurveArray), the outer one first. */
	public Vector getContours() {
		return contours;
	}

	/** The outer contour. */
	public CurveArray getCurve() {
		return (CurveArray) contours.firstElement();
	}

	/** The contours cut at their corners (CurveArray). */
	public Vector getCurves() {
		if (curves == null) {
			curves = CurveConverter.convertCurves(contours, CurveConverter.sharedContext);
		}
		return curves;
	}

	/** The contours of the thinned figure (EdgeLinkMCCCCurveArray). */
	public Vector getThinnedContours() {
		makeSkeleton();
		return thinnedContours;
	}

	/** The spines (Spine) of the skeleton. */
	public Vector getSpines() {
		makeSkeleton();
		return spines;
	}

	/** The junctions (Junction) where three or more spines meet. */
	public Vector getJunctions() {
		makeSkeleton();
		return junctions;
	}

	/** The junctions (Junction) where a spine ends. */
	public Vector getEndJunctions() {
		makeSkeleton();
		return endJunctions;
	}

	/** The number of junctions where spines branch. */
	public int getStartCount() {
		return getJunctions().size();
	}

	/** The number of junctions where spines end. */
	public int getEndCount() {
		return getEndJunctions().size();
	}

	/** The summed length of the spines. */
	public float getSkeletonLength() {
		float length = 0.0F;
		for (Enumeration e = getSpines().elements(); e.hasMoreElements();) {
			length += ((Spine) e.nextElement()).getLength();
		}
		return length;
	}

	/** The pixels of the figure. */
	public Region getRegion() {
		return new Region(bitmap);
	}

	/** The flags of the figure: those of its outer contour, and HOLES if it has more contours. */
	public FlagSet getFlagSet() {
		int value = CurveConverter.fromCurve(getCurve(), true).getValue();
		if (contours.size() > 1) {
			value |= FlagSet.HOLES;
		}
		return new FlagSet(value);
	}

	/**
	 * The corners (CornerPoint) of the contours, as CurveStructure finds
	 * them. The turn of a corner is positive where the contour turns
	 * towards the ink (a convex corner), negative where it turns away.
	 */
	public Vector getCornerPoints() {
		if (cornerPoints == null) {
			Vector corners = new Vector();
			for (int k = 0; k < chains.size(); k++) {
				IntVector indices = CurveStructure.Corners((MCCCCurveArray) chains.elementAt(k), true);
				CurveArray contour = (CurveArray) contours.elementAt(k);
				for (int i = 0; i < indices.size(); i++) {
					int index = indices.elementAt(i);
					corners.addElement(new CornerPoint(contour.getPoint(index), contour, index,
							turnAt(contour, index), index, 0.0F));
				}
			}
			cornerPoints = corners;
		}
		return cornerPoints;
	}

	/**
	 * The turn (radians) of a closed contour at a point, from the direction
	 * cornerReach points back to the direction as many points ahead. The
	 * contours have the ink on their left, so a positive turn is towards it.
	 */
	static float turnAt(CurveArray contour, int index) {
		int n = contour.getPointCount();
		Point a = contour.getPoint((index - cornerReach % n + n) % n);
		Point b = contour.getPoint(index);
		Point c = contour.getPoint((index + cornerReach) % n);
		float inX = b.getX3() - a.getX3(), inY = b.getY3() - a.getY3();
		float outX = c.getX3() - b.getX3(), outY = c.getY3() - b.getY3();
		// y grows downwards, so a turn to the left has a negative cross product
		return -(float) Math.atan2(inX * outY - inY * outX, inX * outX + inY * outY);
	}

	/**
	 * The places on the thinned contours that cover a point: each point of a
	 * thinned contour whose pixel lies at most distance pixels (in x and in
	 * y) from the point, as an IndexedValue of the contour and the index of
	 * the point on it.
	 */
	public Vector getCoveringContourLocations(Point point, int distance) {
		Vector found = new Vector();
		int left = (int) getLeft(), top = (int) getTop();
		for (Enumeration e = getThinnedContours().elements(); e.hasMoreElements();) {
			EdgeLinkMCCCCurveArray contour = (EdgeLinkMCCCCurveArray) e.nextElement();
			for (int i = 0; i < contour.pointCount; i++) {
				int pixel = contour.indices[i];
				float x = left + pixel % contour.stride, y = top + pixel / contour.stride;
				if (Math.abs(x - point.getX3()) <= distance && Math.abs(y - point.getY3()) <= distance) {
					found.addElement(new IndexedValue(contour, i));
				}
			}
		}
		return found;
	}

	// ============
	// ---- skeleton

	/**
	 * Thins the figure with BitmapContour and splits what is left into
	 * spines; done once.
	 */
	protected void makeSkeleton() {
		if (spines != null) {
			return;
		}
		BitmapContour thinner = new BitmapContour(bitmap.toBinary());
		thinner.markInterior(thinningDepth);
		Vector thinned = new Vector();
		for (Enumeration e = thinner.getEdges().elements(); e.hasMoreElements();) {
			thinned.addElement(e.nextElement());
		}
		Bitmap thin = thinner.toBitmap();
		traceSkeleton(thin.inkMask(), thin.getWidth(), thin.getHeight(), (int) thin.getLeft(),
				(int) thin.getTop());
		thinnedContours = thinned;
	}

	/**
	 * Splits a thin image (ink true) into spines. A pixel where the ink
	 * crosses its ring of neighbours once is an end, one where it crosses
	 * three or more times (or not at all, inside a blot) is a branch point;
	 * touching branch points make one junction. The spines run from end or
	 * branch point to end or branch point; rings without any form a spine
	 * that starts and ends at one junction. (left, top) places the image on
	 * the page.
	 */
	void traceSkeleton(boolean[] ink, int w, int h, int left, int top) {
		Vector newSpines = new Vector();
		junctions = new Vector();
		endJunctions = new Vector();
		int n = w * h;
		int[] crossings = new int[n];
		int[] neighbours = new int[n];
		for (int i = 0; i < n; i++) {
			if (!ink[i]) continue;
			boolean last = inkAt(ink, w, h, i, 7);
			for (int k = 0; k < 8; k++) {
				boolean set = inkAt(ink, w, h, i, k);
				if (set) neighbours[i]++;
				if (set && !last) crossings[i]++;
				last = set;
			}
		}
		// the junctions at the ends and branch points
		Junction[] at = new Junction[n];
		int[] stack = new int[n];
		for (int i = 0; i < n; i++) {
			if (!ink[i] || crossings[i] == 2 || at[i] != null) continue;
			Junction junction = new Junction(left + i % w, top + i / w);
			at[i] = junction;
			if (crossings[i] == 1 || neighbours[i] == 0) {
				endJunctions.addElement(junction);
				continue;
			}
			junctions.addElement(junction);
			int size = 0;
			stack[size++] = i;
			while (size > 0) {
				int p = stack[--size];
				for (int k = 0; k < 8; k++) {
					int q = neighbourOf(w, h, p, k);
					if (q >= 0 && ink[q] && at[q] == null && isBranch(crossings[q], neighbours[q])) {
						at[q] = junction;
						stack[size++] = q;
					}
				}
			}
		}
		boolean[] visited = new boolean[n];
		for (int s = 0; s < n; s++) {
			if (at[s] == null) continue;
			if (neighbours[s] == 0) {
				IntVector dot = new IntVector();
				dot.addElement(s);
				newSpines.addElement(makeSpine(dot, w, left, top, at[s], null));
				continue;
			}
			for (int k = 0; k < 8; k++) {
				int q = neighbourOf(w, h, s, k);
				if (q < 0 || !ink[q] || at[q] == at[s]) continue;
				IntVector path = new IntVector();
				path.addElement(s);
				path.addElement(q);
				if (at[q] != null) {
					// two ends or branch points side by side: made once, from the lower pixel
					if (s < q) {
						newSpines.addElement(makeSpine(path, w, left, top, at[s], at[q]));
					}
					continue;
				}
				if (visited[q]) continue;
				visited[q] = true;
				int last = follow(ink, w, h, at, visited, path, at[s]);
				Junction end = at[last];
				if (end == null) {
					// the ink stops without an end pixel
					end = new Junction(left + last % w, top + last / w);
					endJunctions.addElement(end);
				}
				newSpines.addElement(makeSpine(path, w, left, top, at[s], end));
			}
		}
		// rings without ends or branch points
		for (int s = 0; s < n; s++) {
			if (!ink[s] || at[s] != null || visited[s]) continue;
			visited[s] = true;
			IntVector path = new IntVector();
			path.addElement(s);
			int last = follow(ink, w, h, at, visited, path, null);
			if (path.size() > 2 && neighbourIndex(w, h, last, s) >= 0) {
				path.addElement(s);
			}
			Junction junction = new Junction(left + s % w, top + s / w);
			newSpines.addElement(makeSpine(path, w, left, top, junction, junction));
		}
		spines = newSpines;
	}

	private static boolean isBranch(int crossings, int neighbours) {
		return crossings >= 3 || (crossings == 0 && neighbours > 0);
	}

	/**
	 * Follows the ink from the last pixel of a path, adding the pixels to
	 * it, until an end or branch point (not of the start junction right
	 * after the start), or until the ink stops. Returns the last pixel.
	 */
	private static int follow(boolean[] ink, int w, int h, Junction[] at, boolean[] visited,
			IntVector path, Junction start) {
		int cur = path.elementAt(path.size() - 1);
		int prev = (path.size() > 1) ? path.elementAt(path.size() - 2) : -1;
		while (true) {
			int next = -1;
			for (int k = 0; k < 8 && next < 0; k++) {
				int r = neighbourOf(w, h, cur, k);
				if (r >= 0 && r != prev && ink[r] && at[r] != null
						&& !(at[r] == start && path.size() == 2)) {
					next = r;
				}
			}
			if (next >= 0) {
				path.addElement(next);
				return next;
			}
			// the 4-neighbours first, so that no corner is cut
			for (int k = 0; k < 16 && next < 0; k += 2) {
				int r = neighbourOf(w, h, cur, k % 8 + k / 8);
				if (r >= 0 && ink[r] && at[r] == null && !visited[r]) {
					next = r;
				}
			}
			if (next < 0) {
				return cur;
			}
			visited[next] = true;
			path.addElement(next);
			prev = cur;
			cur = next;
		}
	}

	/**
	 * A spine through the pixels of a path, from junction a to junction b
	 * (b null for a single pixel, which hangs at a alone).
	 */
	private Spine makeSpine(IntVector path, int w, int left, int top, Junction a, Junction b) {
		Point[] points = new Point[path.size()];
		for (int i = 0; i < points.length; i++) {
			int p = path.elementAt(i);
			points[i] = new Point(left + p % w, top + p / w);
		}
		Spine spine = new Spine(points, 0);
		spine.setStartJunction(a);
		spine.setEndJunction(b == null ? a : b);
		a.addCurve(spine);
		if (b != null) {
			b.addCurve(spine);
		}
		return spine;
	}

	private static boolean inkAt(boolean[] ink, int w, int h, int i, int k) {
		int q = neighbourOf(w, h, i, k);
		return q >= 0 && ink[q];
	}

	private static int neighbourOf(int w, int h, int i, int k) {
		int x = i % w + NEIGHBOUR_X[k], y = i / w + NEIGHBOUR_Y[k];
		return (x < 0 || y < 0 || x >= w || y >= h) ? -1 : y * w + x;
	}

	private static int neighbourIndex(int w, int h, int i, int j) {
		for (int k = 0; k < 8; k++) {
			if (neighbourOf(w, h, i, k) == j) {
				return k;
			}
		}
		return -1;
	}

	// ============
	// ---- classification

	/** Gives the figure a class, and so a shape: its outline. */
	public void setClassification(int classification) {
		this.classification = classification;
		shape = getCurve().getPolygon();
	}

	/** The probability of each class, as the classifier gave them. */
	public void setDistribution(double[] distribution) {
		this.distribution = distribution;
	}

	/** The outline of a classified figure, or null while it has no class. */
	public Polygon getShape() {
		return shape;
	}

	/** The class of the figure's shape, -1 while it has none. */
	public int getShapeType() {
		return classification;
	}

	/** The class the classifier gave the figure, -1 while it has none. */
	public int getShapeClass() {
		return classification;
	}

	// ============
	// ---- clusters

	public static float getConnectedEps() {
		return connectedEps;
	}

	/**
	 * The gap between the bounds of this figure and another: 0 where they
	 * touch or overlap.
	 */
	float gapTo(ConnectedFigure2 other) {
		float dx = Math.max(0.0F, Math.max(other.getLeft() - getRight(), getLeft() - other.getRight()) - 1.0F);
		float dy = Math.max(0.0F, Math.max(other.getTop() - getBottom(), getTop() - other.getBottom()) - 1.0F);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * This figure and the figures reached from it through links whose gap
	 * is at most maxGap.
	 */
	DList gather(float maxGap) {
		DList cluster = new DList();
		cluster.add(this);
		for (int i = 0; i < cluster.size(); i++) {
			ConnectedFigure2 figure = (ConnectedFigure2) cluster.at(i);
			for (Enumeration e = figure.links.keys(); e.hasMoreElements();) {
				ConnectedFigure2 other = (ConnectedFigure2) e.nextElement();
				if (((Float) figure.links.get(other)).floatValue() <= maxGap && !cluster.contains(other)) {
					cluster.add(other);
				}
			}
		}
		return cluster;
	}

	/** This figure and all the figures reached from it through links. */
	public DList getConnectedFigures() {
		return gather(Float.MAX_VALUE);
	}

	/** This figure and the figures reached from it through links of at most eps pixels. */
	public DList getFiguresWithin(float eps) {
		return gather(eps);
	}

	/** This figure and the figures linked to it. */
	public DList getAdjacentFigures() {
		DList adjacent = new DList();
		adjacent.add(this);
		for (Enumeration e = links.keys(); e.hasMoreElements();) {
			adjacent.add(e.nextElement());
		}
		return adjacent;
	}

	/**
	 * This figure and the figures reached from it through links at least as
	 * close as the threshold: a link is 1 close for touching figures, and 0
	 * at the largest gap of a link (getConnectedEps()).
	 */
	public DList getThresholdCluster(float threshold) {
		return gather((1.0F - threshold) * connectedEps);
	}

	/** Removes the link between this figure and another. */
	public void disconnect(ConnectedFigure2 other) {
		links.remove(other);
		other.links.remove(this);
	}

	// ============
	// ---- bounds (of the ink pixels, both edges inclusive)

	public float getLeft() {
		return bitmap.getLeft();
	}

	public float getTop() {
		return bitmap.getTop();
	}

	public float getRight() {
		return bitmap.getLeft() + bitmap.getWidth() - 1;
	}

	public float getBottom() {
		return bitmap.getTop() + bitmap.getHeight() - 1;
	}

	public float red() {
		return getLeft();
	}

	public float green() {
		return getTop();
	}

	public float blue() {
		return getRight();
	}

	public float alpha() {
		return getBottom();
	}

	public void setLeft(float value) {
		translate(value - getLeft(), 0.0F);
	}

	public void setTop(float value) {
		translate(0.0F, value - getTop());
	}

	public void setRight(float value) {
		translate(value - getRight(), 0.0F);
	}

	public void setBottom(float value) {
		translate(0.0F, value - getBottom());
	}

	public BoundingBoxDelegate getBoundingBox() {
		return new BoundingBoxDelegate(getLeft(), getTop(), getRight(), getBottom());
	}

	/**
	 * Moves the figure and all its parts (the chain codes by whole pixels).
	 */
	public void translate(float dx, float dy) {
		bitmap.setPosition(bitmap.getX() + dx, bitmap.getY() + dy);
		GeometryDataObject.translateAll(chains, dx, dy);
		for (Enumeration e = contours.elements(); e.hasMoreElements();) {
			((CurveArray) e.nextElement()).translate(dx, dy);
		}
		if (spines != null) {
			GeometryDataObject.translateAll(thinnedContours, dx, dy);
			Vector moved = new Vector();
			for (Enumeration e = spines.elements(); e.hasMoreElements();) {
				Spine spine = (Spine) e.nextElement();
				spine.translate(dx, dy);
				Junction[] ends = { spine.getStartJunction(), spine.getEndJunction() };
				for (int i = 0; i < ends.length; i++) {
					if (!moved.contains(ends[i])) {
						ends[i].addPoint(dx, dy);
						moved.addElement(ends[i]);
					}
				}
			}
		}
		cornerPoints = null;
		curves = null;
		if (shape != null) {
			shape = getCurve().getPolygon();
		}
	}
}
