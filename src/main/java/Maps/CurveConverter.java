package Maps;

import app.codec.IntVector;
import codec.IdCounters;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.FlagSet;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;

import java.util.Vector;

/**
 * Turns labelled areas into contours and the edges of a region graph into
 * pieces. A contour is a mid-crack chain (MCCCCurveArray): it runs through
 * the midpoints of the pixel sides that part an area from the rest, on a
 * half-pixel grid where pixel (x, y) is centred at (2x, 2y) (as
 * MCCCCurveArray.fillMask reads it), counterclockwise with the area on its
 * left. The outer contour of an area starts at the top side of its first
 * pixel (first step south-west); a hole starts at the bottom side of the
 * area pixel above it.
 */
public class CurveConverter {

	/** Callers hold this lock while they convert. */
	public static final Object sharedContext = new Object();

	/** The four directions as unit steps: E, N, W, S (screen coordinates). */
	static final int[] stepX = {1, 0, -1, 0};
	static final int[] stepY = {0, -1, 0, 1};

	/** The pixel sides, as bits of the visited marks: the side of the pixel on the left of each direction. */
	static final int[] sideBit = {4, 8, 1, 2}; // E: bottom, N: right, W: top, S: left

	/**
	 * Traces the contours of the areas of labels (0 is background): the
	 * outer contour of label l into outer[l], its holes into inner[l] (null
	 * when it has none). visited is scratch space of w * h marks; chain and
	 * storageSize are not needed by this tracer.
	 */
	public static void convert(int storageSize, int[] labels, int w, int h,
			MCCCCurveArray[] outer, Vector[] inner, int[] chain, byte[] visited) {
		for (int i = visited.length - 1; i >= 0; i--)
			visited[i] = 0;
		// outer contours: from the first pixel of each label
		for (int p = 0; p < w * h; p++) {
			int l = labels[p];
			if (l <= 0 || l >= outer.length || outer[l] != null) continue;
			outer[l] = trace(labels, w, h, p % w + 1, p / w, 2, visited);
		}
		// holes: from the bottom sides not traced yet
		for (int p = 0; p < w * h; p++) {
			int l = labels[p];
			if (l <= 0 || l >= outer.length) continue;
			int x = p % w, y = p / w;
			if (y + 1 < h && labels[p + w] != l && (visited[p] & 4) == 0) {
				if (inner[l] == null) inner[l] = new Vector();
				inner[l].addElement(trace(labels, w, h, x, y + 1, 0, visited));
			}
		}
	}

	static boolean inArea(int[] labels, int w, int h, int x, int y, int l) {
		return x >= 0 && y >= 0 && x < w && y < h && labels[y * w + x] == l;
	}

	/** The pixel on the left of the side that runs from corner (cx, cy) in direction d. */
	static int leftPixelX(int cx, int d) {
		return d == 0 ? cx : d == 1 ? cx - 1 : d == 2 ? cx - 1 : cx;
	}

	static int leftPixelY(int cy, int d) {
		return d == 0 ? cy - 1 : d == 1 ? cy - 1 : d == 2 ? cy : cy;
	}

	/** The mid-crack code of a step (dx, dy) in half pixels. */
	static int code(int dx, int dy) {
		if (dy == 0) return dx > 0 ? 0 : 4;
		if (dx == 0) return dy < 0 ? 2 : 6;
		if (dy < 0) return dx > 0 ? 1 : 3;
		return dx < 0 ? 5 : 7;
	}

	/**
	 * Follows the sides of one area, starting with the side that runs from
	 * corner (cx, cy) in direction d, until it comes back to it.
	 */
	static MCCCCurveArray trace(int[] labels, int w, int h, int cx, int cy, int d, byte[] visited) {
		int l = labels[leftPixelY(cy, d) * w + leftPixelX(cx, d)];
		int startX = cx, startY = cy, startD = d;
		IntVector codes = new IntVector();
		codes.addElement(0);
		int midX = 2 * cx + stepX[d], midY = 2 * cy + stepY[d];
		// corners are at odd places of the chain's grid, pixel centres at even ones
		int firstX = midX - 1, firstY = midY - 1;
		int closing = 0;
		while (true) {
			visited[leftPixelY(cy, d) * w + leftPixelX(cx, d)] |= sideBit[d];
			int nx = cx + stepX[d], ny = cy + stepY[d];
			int left = (d + 1) % 4, right = (d + 3) % 4;
			// the pixels ahead of the corner, on the left and on the right
			int alx = leftPixelX(nx, d), aly = leftPixelY(ny, d);
			int arx = alx + stepX[right], ary = aly + stepY[right];
			int next;
			if (!inArea(labels, w, h, alx, aly, l)) next = left;
			else if (inArea(labels, w, h, arx, ary, l)) next = right;
			else next = d;
			cx = nx;
			cy = ny;
			d = next;
			int nextMidX = 2 * cx + stepX[d], nextMidY = 2 * cy + stepY[d];
			int c = code(nextMidX - midX, nextMidY - midY);
			midX = nextMidX;
			midY = nextMidY;
			if (cx == startX && cy == startY && d == startD) {
				closing = c;
				break;
			}
			codes.addElement(c);
		}
		int[] steps = new int[codes.size()];
		codes.copyInto(steps);
		// the first code is the step that closes the contour
		steps[0] = closing;
		return new MCCCCurveArray(steps, firstX, firstY, steps.length);
	}

	/** The chain as a list: its start x and y (half pixels), then its codes. */
	public static IntVector toIntList(MCCCCurveArray chain) {
		IntVector list = new IntVector();
		list.addElement(chain.offsetX);
		list.addElement(chain.offsetY);
		for (int i = 0; i < chain.pointCount; i++)
			list.addElement(chain.directions[i]);
		return list;
	}

	/** The flags of a contour: FlagSet.CLOSED if the chain is closed. */
	public static FlagSet fromContour(MCCCCurveArray chain) {
		return new FlagSet(chain.isOpen() ? 0 : FlagSet.CLOSED);
	}

	/**
	 * The flags of a curve: FlagSet.CLOSED if it is taken as closed, or
	 * its ends meet.
	 */
	public static FlagSet fromCurve(CurveArray curve, boolean closed) {
		return new FlagSet(closed || curve.isClosed() ? FlagSet.CLOSED : 0);
	}

	/**
	 * Cuts curves at their corners (CurveStructure.corners). Returns the
	 * pieces (CurveArray).
	 */
	public static Vector convertCurves(Vector curves, Object context) {
		Vector pieces = new Vector();
		for (int i = 0; i < curves.size(); i++) {
			CurveArray curve = (CurveArray) curves.elementAt(i);
			IntVector corners = CurveStructure.corners(curve.getXs(), curve.getYs(), curve.getPointCount(), false);
			int first = 0;
			for (int k = 0; k < corners.size(); k++) {
				pieces.addElement(piece(curve, first, corners.elementAt(k)));
				first = corners.elementAt(k);
			}
			pieces.addElement(piece(curve, first, curve.getPointCount() - 1));
		}
		return pieces;
	}

	/** The points first..last of a curve as a curve of their own. */
	static CurveArray piece(CurveArray curve, int first, int last) {
		int count = last - first + 1;
		float[] x = new float[count], y = new float[count];
		System.arraycopy(curve.getXs(), first, x, 0, count);
		System.arraycopy(curve.getYs(), first, y, 0, count);
		int[] widths = curve.getWidths();
		int[] w = null;
		if (widths != null) {
			w = new int[count];
			System.arraycopy(widths, first, w, 0, count);
		}
		return new CurveArray(x, y, curve.getDegree(), w);
	}

	/**
	 * Cuts a stroke into horizontal bands of the given height: each of its
	 * curves goes to the band that holds most of its points, or, when that
	 * band holds less than the given share of them, is cut at the band
	 * borders. Returns a stroke (ContourMap) per band, in band order.
	 */
	public static Vector splitIntoStrokes(ContourMap stroke, float height, float share) {
		java.util.TreeMap bands = new java.util.TreeMap();
		Vector curves = stroke.getArrays();
		for (int i = 0; curves != null && i < curves.size(); i++) {
			CurveArray curve = (CurveArray) curves.elementAt(i);
			float[] y = curve.getYs();
			int n = curve.getPointCount();
			int[] band = new int[n];
			java.util.HashMap counts = new java.util.HashMap();
			int best = 0, bestCount = 0;
			for (int k = 0; k < n; k++) {
				band[k] = (int) Math.floor(y[k] / height);
				Integer key = Integer.valueOf(band[k]);
				Integer c = (Integer) counts.get(key);
				int count = c == null ? 1 : c.intValue() + 1;
				counts.put(key, Integer.valueOf(count));
				if (count > bestCount) {
					bestCount = count;
					best = band[k];
				}
			}
			if (n == 0 || bestCount >= share * n) {
				addTo(bands, best, curve);
				continue;
			}
			int first = 0;
			for (int k = 1; k <= n; k++) {
				if (k == n || band[k] != band[first]) {
					addTo(bands, band[first], piece(curve, first, k - 1));
					first = k;
				}
			}
		}
		Vector strokes = new Vector();
		for (java.util.Iterator it = bands.values().iterator(); it.hasNext();)
			strokes.addElement(new ContourMap((Vector) it.next(), stroke, stroke.getPalette(), stroke.getLevel(), stroke.settings));
		return strokes;
	}

	static void addTo(java.util.TreeMap bands, int band, CurveArray curve) {
		Integer key = Integer.valueOf(band);
		Vector list = (Vector) bands.get(key);
		if (list == null) {
			list = new Vector();
			bands.put(key, list);
		}
		list.addElement(curve);
	}

	/**
	 * Cuts the edges of a region graph into pieces of at most maxSpan points
	 * (pieces shorter than minSpan are not made). Each cut gets a new node;
	 * the pieces go to passive, the new nodes to nodes, and new indices and
	 * labels are taken from cost. curves holds the edges' curves; the points
	 * are read from the edges themselves.
	 */
	public static void convert(Vector edges, Vector curves, Vector passive, Vector nodes,
			int minSpan, int maxSpan, IdCounters cost, Object context) {
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.elementAt(i);
			int n = edge.pointCount();
			int pieces = maxSpan > 0 ? (n + maxSpan - 1) / maxSpan : 1;
			while (pieces > 1 && n / pieces < minSpan) pieces--;
			if (pieces <= 1) {
				passive.addElement(edge);
				continue;
			}
			int[] pixels = new int[n];
			pixels[0] = edge.start;
			for (int k = 1; k < n; k++)
				pixels[k] = edge.points.elementAt(k - 1);
			if (edge.leftNode != null) edge.leftNode.removeEdge(edge);
			if (edge.rightNode != null) edge.rightNode.removeEdge(edge);
			Node2 from = edge.leftNode;
			int fromLabel = edge.leftLabel;
			int first = 0;
			for (int k = 1; k <= pieces; k++) {
				int last = k == pieces ? n - 1 : k * (n - 1) / pieces;
				Node2 to;
				int toLabel;
				if (k == pieces) {
					to = edge.rightNode;
					toLabel = edge.rightLabel;
				} else {
					to = new Node2(pixels[last], pixels[last] % edge.width, pixels[last] / edge.width);
					nodes.addElement(to);
					toLabel = ++cost.lastLabel;
				}
				Edge piece = new Edge(pixels[first], ++cost.lastIndex, edge.width, edge.height);
				for (int q = first + 1; q <= last; q++) {
					piece.points.addElement(pixels[q]);
					piece.indices.addElement(q - 1 < edge.indices.size() ? edge.indices.elementAt(q - 1) : 0);
				}
				piece.startOffset = pixels[first];
				piece.endOffset = pixels[last];
				piece.leftLabel = fromLabel;
				piece.rightLabel = toLabel;
				piece.leftNode = from;
				piece.rightNode = to;
				if (from != null) from.connect(piece, piece.startOffset, fromLabel);
				if (to != null) to.connect(piece, piece.endOffset, toLabel);
				passive.addElement(piece);
				from = to;
				if (k < pieces) fromLabel = ++cost.lastLabel;
				first = last;
			}
		}
	}
}
