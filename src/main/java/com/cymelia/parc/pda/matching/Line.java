package com.cymelia.parc.pda.matching;

import Maps.GeoMath;

import app.codec.AppException;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;

import java.io.Serializable;
import java.util.Vector;

/**
 * Internal representation for recognized segments
 */
public class Line extends Segment implements Serializable, BoundsHolder {
	//For joined lines
	public int count = 1; //this line consists of x lines
	IntVector pixelSet = null;
	public float length; //complete length from start node to end node
	public int pixelCount = 0; //accumulate angle difference betw. start to end
	public float cost; //merit score
	public Vector children = new Vector(); //vertices lining up this contour
	public boolean closed;
	public boolean removed = false; //removed from the network
	public boolean flagged = false;
	public boolean merged = false; //is this line merged into another line
	public Spine spine; //vector representation of the skeleton

	int segmentId;
	IntVector flags;

	public static final LineComparator sentinel = new LineComparator();

	public Line(Spine line, int idx, int s, int e, int id) {
		this(line.getPoints(), line.getPointCount(), idx, s, e, (byte) 1, (byte) 1, id);
	}

	public Line(Point[] contour, int size, int idx, int s, int e, int id) {
		this(contour, size, idx, s, e, (byte) 1, (byte) 1, id);
	}

	/**
	 * Create a new skeleton line
	 * @param contour sequences of x, y
	 * @param size size of the contour
	 * @param idx index of base image
	 * @param s logical tag for start point
	 * @param e logical tag for end point
	 * @param startType logical tag for start segment type
	 * @param endType logical tag for end segment type
	 * @param id segmentID
	 */
	public Line(Point[] contour, int size, int idx, int s, int e, byte startType, byte endType, int id) {
		spine = this;
		level = idx;
		segmentId = id;
		setPoints(copyPoints(contour, size));
		Point firstPt;
		Point lastPt;
		firstPt = startPoint();
		lastPt = endPoint();
		start = new Vertex(firstPt, s, this, 0, 0, id, startType);
		end = new Vertex(lastPt, e, this, getPointCount() - 1, 9999, id, endType);
		createJunctions();
		flags = new IntVector(1);
		flags.addElement(0);
	}

	/**
	 * Create start and end junctions
	 */
	void createJunctions() {
		setStartJunction(new Junction((int) start.getX3(), (int) start.getY3(), this));
		setEndJunction(new Junction((int) end.getX3(), (int) end.getY3(), this));
	}

	/**
	 * Deep copy the features
	 * @param contour Contour to be copied
	 * @param size size of the contour
	 * @return new contour
	 */
	Point[] copyPoints(Point[] contour, int size) {
		Point[] result = new Point[size];
		int i;

		for (i = 0; i < size; i++) {
			result[i] = new Point(contour[i]);
		}

		return result;
	}

	/**
	 * Append new child to my list. Do not accept duplicates.
	 * @param link Vertex to add
	 */
	public void addChild(Vertex link) {
		if (children.indexOf(link) < 0) {
			children.addElement(link);
		}
	}

	/**
	 * Create a new Line from two joined lines, make necessary links.
	 * Reverse and swap segments so that start and end points match.
	 * @param l1 First line
	 * @param l2 Second line
	 * @param params edge joining the two lines
	 * @param idx index of base pixels
	 * @param s counter for vertex sequence numbers
	 */
	public Line(Line l1, Line l2, Edge params, int idx, GraphCounter s) {
		int join;
		int s1;
		int s2;
		int e1;
		int e2;
		Vector link1;
		Vector link2;

		level = idx;
		segmentId = l1.segmentId;
		count = l1.count + l2.count;
		pixelSet = ImageUtils.concatLists(l1.getPixelSet(), l2.getPixelSet());
		length = l1.length + params.getLength() + l2.length;
		pixelCount = l1.pixelCount + params.getNormalizedAngle() + l2.pixelCount;
		s1 = s.nextCount();
		join = s.nextCount();
		e1 = s.nextCount();
		link1 = cloneChildren(l1.children, s);
		link2 = cloneChildren(l2.children, s);
		int size1 = l1.getPointCount();
		int size2 = l2.getPointCount();
		setPoints(new Point[size1 + size2]);

		//no hanging ends, fatal exit if not found
		if (params.joins(l1.end, l2.start)) {
			copyStartFrom(l1, s1, 0);
			copyEndFrom(l2, e1, size1);
			addJoinedSegment(l1.end, l2.start, join, link1);
		} else if (params.joins(l1.end, l2.end)) {
			copyStartFrom(l1, s1, 0);
			reverseEndFrom(l2, e1, size1);
			addJoinedSegment(l1.end, l2.end, join, link1);
		} else if (params.joins(l1.start, l2.end)) {
			reverseStartFrom(l1, s1, 0);
			reverseEndFrom(l2, e1, size1);
			addJoinedSegment(l1.start, l2.end, join, link1);
		} else if (params.joins(l1.start, l2.start)) {
			reverseStartFrom(l1, s1, 0);
			copyEndFrom(l2, e1, size1);
			addJoinedSegment(l1.start, l2.start, join, link1);
		} else {
			throw new AppException(decode(""));
		}

		children = ImageUtils.concat(link1, link2);
		createJunctions();
		l1.merged = true;
		l2.merged = true;
		merged = true;
		cost = computeScore(length, pixelCount);
		flags = (IntVector) l1.flags.clone();
	}

	/**
	 * Initialize and copy the features of the start vertex, copy points forward
	 */
	void copyStartFrom(Line src, int s, int idx) {
		start = new Vertex(src.start, s, this, 0, 0, src.segmentId, src.start.typeCode, true, true);
		appendPoints(src, true, idx);
	}

	/**
	 * Initialize and copy the features of the end vertex, copy points forward
	 */
	void copyEndFrom(Line src, int e, int idx) {
		appendPoints(src, true, idx);
		int size = getPointCount() - 1;
		end = new Vertex(src.end, e, this, size, 9999, src.segmentId, src.end.typeCode, true, true);
	}

	/**
	 * Copy starting features of the start vertex, copy points backward
	 */
	void reverseStartFrom(Line src, int s, int idx) {
		start = new Vertex(src.end, s, this, 0, 0, src.segmentId, src.end.typeCode, true, true);
		appendPoints(src, false, idx);
	}

	/**
	 * Copy end features, copy points backward
	 */
	void reverseEndFrom(Line src, int e, int idx) {
		appendPoints(src, false, idx);
		int size = getPointCount() - 1;
		end = new Vertex(src.start, e, this, size, 9999, src.segmentId, src.start.typeCode, true, true);
	}

	/**
	 * Copy the points of a line into this line's points
	 * @param src Line to clone from
	 * @param forward true - add in natural order, false - reverse
	 * @param idx Position at which to append points
	 */
	void appendPoints(Line src, boolean forward, int idx) {
		Point[] section = src.getPoints();
		int i;
		int j;
		int size = section.length;

		for (i = 0, j = idx; i < size; i++, j++) {
			if (forward) {
				points[j] = new Point(section[i]);
			} else {
				points[j] = new Point(section[size - i - 1]);
			}
		}
	}

	/**
	 * Deep clone the feature children from the source
	 * @param src Source to clone from
	 * @param s sequence for cloning
	 * @return links for the new cloned children
	 */
	Vector cloneChildren(Vector src, GraphCounter s) {
		Vector link = new Vector();
		Vertex v;
		Vertex c;
		int i;
		int size = src.size();

		for (i = 0; i < size; i++) {
			c = (Vertex) src.elementAt(i);
			v = new Vertex(c, s.nextCount(), c.edges, true);
			v.line = this;
			link.addElement(v);
		}

		return link;
	}

	/**
	 * Add a vertex for the joint, linked to the edges of v1 other than v2
	 * @param v1 Start vertex
	 * @param v2 End vertex
	 * @param s Sequence for the joined children
	 * @param link Link to which added
	 */
	void addJoinedSegment(Vertex v1, Vertex v2, int s, Vector link) {
		Vector linked = v1.edgesExcept(v2);
		Vertex v = new Vertex(v1, s, linked, true);
		v.line = this;
		link.addElement(v);
	}

	/**
	 * Get the set of pixels making up this line
	 */
	public IntVector getPixelSet() {
		if (pixelSet==null) {
			pixelSet=new IntVector(1);
			pixelSet.addElement(level);
		}
		return pixelSet;
	}

	/**
	 * True if the two lines share no base pixels
	 */
	static boolean precedes(Line s1, Line s2) {
		IntVector map1 = s1.getPixelSet();
		IntVector map2 = s2.getPixelSet();

		int size = map1.size();
		int query;
		int k;

		for (k = 0; k < size; k++) {
			query = map2.indexOf(map1.elementAt(k), 0);

			if (query >= 0) {
				return false; //reject
			}
		}

		return true;
	}

	/**
	 * Get the merit score of this segment.
	 * Combines the length ratio with the angle normalized to 180 degrees.
	 */
	float computeScore(float len, int angle) {
		return (len / getLength2() + angle / 180.0F) * 50.0F;
	}

	/**
	 * Get the cached length
	 */
	public float getEffectiveLength() {
		return removed ? getLength() : super.getLength2();
	}

	public float getLength2() {
		return removed ? getLength() : super.getLength2();
	}

	/**
	 * Get Angle for start Vertex
	 */
	public int getStartAngle() {
		if (start.startAngleCache == -1) {
			if (points.length <= 10) {
				return super.getStartAngle();
			}

			Point end = points[10];
			start.startAngleCache = GeoMath.angleFromPoints(start.getX3(), start.getY3(), end.getX3(), end.getY3());
		}

		return start.startAngleCache;
	}

	/**
	 * Get Angle for end Vertex
	 */
	public int getEndAngle() {
		if (end.startAngleCache == -1) {
			int size = points.length;
			if (size <= 10) {
				return super.getEndAngle();
			}

			Point end0 = points[size - 10];
			end.startAngleCache = GeoMath.angleFromPoints(end.getX3(), end.getY3(), end0.getX3(), end0.getY3());
		}

		return end.startAngleCache;
	}

	/**
	 * Get the angle at the provided endpoint
	 * @param v Vertex to get angle at
	 */
	public int getAngleAt(Vertex v) {
		if (v == start) {
			return getStartAngle();
		} else if (v == end) {
			return getEndAngle();
		}
		else throw new AppException(decode(""));
	}

	/**
	 * Compare this line with another line on effective length.
	 */
	public int compareLength(Line another) {
		float x = getEffectiveLength();
		float y = another.getEffectiveLength();

		return x > y ? 1 : (x < y ? -1 : 0);
	}

	/**
	 * Skip the ending points
	 * @param size step size
	 * @param skip how many to skip
	 * @return vector of vertices
	 */
	public Vector sampleEndpoints(int size, int skip) {
		Vector inner = new Vector();
		Point p;
		int i = skip; //first inner point
		int seq = 1; //sequence number after the start node
		int count = points.length;

		inner.addElement(start);

		if (count > skip * 2) {
			for (; i < count - skip; i += size, seq++) {
				p = points[i];
				Vertex v = new Vertex(p, -1, this, i, seq, segmentId, (byte) 2);
				v.flagged = true;
				v.rank = size;
				inner.addElement(v);
			}
		}

		inner.addElement(end);

		return inner;
	}

	/**
	 * Get the local angle at a vertex with respect to specified step
	 * @param step look back and front at a step
	 */
	public float getChordLength(Vertex v, int step) {
		int depth = v.depth;
		Point start = points[Math.max(depth - step, 0)];
		Point end = points[Math.min(depth + step, points.length - 1)];
		return GeoMath.angleFromPoints(start.getX3(), start.getY3(), end.getX3(), end.getY3());
	}

	/**
	 * Collect the neighborhood segments of selected radius
	 * @param size allow at most size edges
	 * @param nulls all computed terminals
	 */
	public void collectNeighbors(int size, Vector nulls) {
		int i;
		int count;

		if (removed) {
			return;
		}

		nulls.addElement(this);

		if (size <= 0) {
			return; //end termination condition
		}

		size -= 1;
		start.propagate(size, nulls);
		end.propagate(size, nulls);
		count = children.size();

		for (i = 0; i < count; i++) {
			((Vertex) children.elementAt(i)).propagate(size, nulls);
		}
	}

	public void setScale(int scale) {
		int i;
		int count;
		flags.addElement(scale);
		start.initFlags(scale);
		end.initFlags(scale);
		count = children.size();

		for (i = 0; i < count; i++) {
			((Vertex) children.elementAt(i)).initFlags(scale);
		}
	}

	/**
	 * Get Segmentation points with endpoints
	 * @return array of s-segment points
	 */
	public Vector getSegments() {
		Vector link = new Vector();
		link.addElement(start);
		ImageUtils.appendElements(link, children);
		link.addElement(end);

		return link;
	}

	/**
	 * Get the indices of the segmentation points with endpoints
	 * @return indices of s-segment points
	 */
	public IntVector getPointList() {
		int i;
		int count;
		Vertex v;

		IntVector link = new IntVector();
		link.addElement(start.index);
		count = children.size();

		for (i = 0; i < count; i++) {
			v = (Vertex) children.elementAt(i);
			link.addElement(v.index);
		}

		link.addElement(end.index);

		return link;
	}

	/**
	 * Is this line a loop as determined by the overlapping edges base pixel
	 * @return true == yes
	 */
	public boolean isLoop() {
		if (spine == null) {
			return false;
		}

		DList edges = spine.getStartJunction().getCurves();
		return edges.size() == 2
			&& edges.at(0) == edges.at(1)
			&& ((CurveArray) edges.at(0)).count() > 1;
	}

	/**
	 * Shift all points offset amount. Also shift the vertices.
	 */
	public void shift(float x, float y) {
		super.addPoint(x, y);
		GeometryDataObject.translateAll(children, x, y);
	}

	/**
	 * Print this line in a serialized format to the log
	 */
	public void printState() {
		StringBuffer out = new StringBuffer(decode(""));
		out.append(getStartX()).append("").append(getStartY()).append(decode("")).append(getEndX()).append("").append(
			getEndY());
		Logger.logMessage(out.toString());
	}

	public void markEndpoints() {
		super.markEndpoints();
		int i;
		int count = children.size();

		for (i = 0; i < count; i++) {
			((Vertex) children.elementAt(i)).terminal = true;
		}
	}

	/**
	 * Decode an encoded string literal
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		int i = 0;

		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 35;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < length);

		return new String(cs);
	}
}
