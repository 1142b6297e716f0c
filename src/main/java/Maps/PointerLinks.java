package Maps;

/**
 * The link operations behind Ops. A link (pointer) map holds at each pixel
 * the index (y * width + x) of another pixel, 0 for none; these operations
 * label connected areas, follow, read and draw such links, cast rays, and
 * scan the values of a row of a map (its "vector") in one direction.
 * The Ops method that calls each one is named in its comment.
 */
class PointerLinks {

	/** The eight neighbours as ring directions 0..7: E, NE, N, NW, W, SW, S, SE. */
	static final int[] ringX = {1, 1, 0, -1, -1, -1, 0, 1};
	static final int[] ringY = {0, -1, -1, -1, 0, 1, 1, 1};

	// ---------------------------------------------------------------- connected areas

	/** Ops.cc, Ops.labelcc: labels 1, 2, ... for the 8-connected areas of equal non-zero value. */
	static Map labelComponents(Map t) {
		return MapOps.pixelMap(t, label(t.firstRow().toIntArray(), t.width, 8, false), "labelcc");
	}

	/** Ops.label4cc: labels for the 4-connected areas of equal non-zero value. */
	static Map label4Components(Map t) {
		return MapOps.pixelMap(t, label(t.firstRow().toIntArray(), t.width, 4, false), "label4cc");
	}

	/** Ops.link: links every pixel of an 8-connected area of equal non-zero value to the first pixel of the area. */
	static Map link(Map t) {
		return MapOps.pixelMap(t, label(t.firstRow().toIntArray(), t.width, 8, true), "link");
	}

	/**
	 * Flood fill of the areas of equal non-zero value; each pixel gets the
	 * area number, or with roots set the index of the first pixel of its area.
	 */
	static int[] label(int[] values, int width, int connectivity, boolean roots) {
		int length = values.length;
		int height = length / width;
		int[] result = new int[length];
		int[] stack = new int[length];
		int areas = 0;
		int step = connectivity == 4 ? 2 : 1;
		for (int start = 0; start < length; start++) {
			if (values[start] == 0 || result[start] != 0) continue;
			areas++;
			int mark = roots ? start : areas;
			// the first pixel (index 0) links to itself as 0, the "no link" value
			int top = 0;
			stack[top++] = start;
			result[start] = mark == 0 ? -1 : mark;
			while (top > 0) {
				int p = stack[--top];
				int x = p % width, y = p / width;
				for (int d = 0; d < 8; d += step) {
					int nx = x + ringX[d], ny = y + ringY[d];
					if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
					int q = ny * width + nx;
					if (result[q] == 0 && values[q] == values[start]) {
						result[q] = mark == 0 ? -1 : mark;
						stack[top++] = q;
					}
				}
			}
		}
		for (int i = 0; i < length; i++)
			if (result[i] == -1) result[i] = 0;
		return result;
	}

	// ---------------------------------------------------------------- reading links

	/** Ops.read(Map): the pixel values of the map. */
	static Map read(Map t) {
		return MapOps.pixelMap(t, t.firstRow().toIntArray(), "read");
	}

	/** Ops.read(Map, Map): the value of x at the pixel each pixel links to; unlinked pixels keep their own. */
	static Map readAt(Map x, Map ptr) {
		int[] values = x.firstRow().toIntArray();
		int[] links = ptr.firstRow().toIntArray();
		int[] out = new int[links.length];
		for (int i = links.length - 1; i >= 0; i--)
			out[i] = links[i] > 0 && links[i] < values.length ? values[links[i]] : values[i];
		return MapOps.pixelMap(ptr, out, "read");
	}

	/** Ops.linkPtr: the pixel at the end of the chain of links that starts at each pixel. */
	static Map linkPointer(Map src) {
		int[] links = src.firstRow().toIntArray();
		int[] out = new int[links.length];
		for (int i = links.length - 1; i >= 0; i--) {
			int p = links[i];
			// at most one step per pixel, so a loop ends too
			for (int steps = links.length; p > 0 && p < links.length && links[p] != 0 && links[p] != p && steps > 0; steps--)
				p = links[p];
			out[i] = p;
		}
		return MapOps.pixelMap(src, out, "linkPtr");
	}

	/** Ops.xoff: the x offset from each pixel to the pixel it links to. */
	static Map xOffset(Map r) {
		int[] links = r.firstRow().toIntArray();
		for (int i = links.length - 1; i >= 0; i--)
			links[i] = links[i] != 0 ? links[i] % r.width - i % r.width : 0;
		return MapOps.pixelMap(r, links, "xoff");
	}

	/** Ops.yoff: the y offset from each pixel to the pixel it links to. */
	static Map yOffset(Map r) {
		int[] links = r.firstRow().toIntArray();
		for (int i = links.length - 1; i >= 0; i--)
			links[i] = links[i] != 0 ? links[i] / r.width - i / r.width : 0;
		return MapOps.pixelMap(r, links, "yoff");
	}

	/** Ops.distSq: the squared length of each link. */
	static Map distanceSquared(Map shap) {
		int[] links = shap.firstRow().toIntArray();
		int w = shap.width;
		for (int i = links.length - 1; i >= 0; i--) {
			if (links[i] == 0) continue;
			int dx = links[i] % w - i % w, dy = links[i] / w - i / w;
			links[i] = dx * dx + dy * dy;
		}
		return MapOps.pixelMap(shap, links, "distSq");
	}

	/** Ops.dist: the length of each link. */
	static Map distance(Map shap) {
		int[] links = shap.firstRow().toIntArray();
		int w = shap.width;
		for (int i = links.length - 1; i >= 0; i--)
			if (links[i] != 0)
				links[i] = GeoMath.pointDistance(i, links[i], w);
		return MapOps.pixelMap(shap, links, "dist");
	}

	// ---------------------------------------------------------------- fetch and send

	/** Ops.fetch: the entry of v's row that each entry of ptr names (0 where it names none). */
	static Map fetch(Map v, Map ptr) {
		DataGrid rv = v.rowFor(ptr);
		int[] values = rv.toIntArray();
		Map out = new Map(ptr, "fetch");
		DataGrid rp = ptr.topRow(), ro = out.topRow();
		int[] data = new int[rp.blockLength];
		for (int b = 0; b < rp.blockCount(); b++) {
			rp.readBlock(data, 0, b);
			for (int i = data.length - 1; i >= 0; i--)
				data[i] = data[i] > 0 && data[i] < values.length ? values[data[i]] : 0;
			ro.setBlock(data, 0, b);
		}
		return out;
	}

	/** Ops.send: each non-zero value of v written to the entry of its row that ptr names. */
	static Map send(Map v, Map ptr) {
		int[] values = v.topRow().toIntArray();
		int[] links = ptr.rowFor(v).toIntArray();
		int[] out = new int[values.length];
		for (int i = 0; i < values.length; i++)
			if (values[i] != 0 && links[i] > 0 && links[i] < out.length)
				out[links[i]] = values[i];
		return withTopRow(v, out, "send");
	}

	/** A map laid out like like, whose top row holds values. */
	static Map withTopRow(Map like, int[] values, String label) {
		Map out = new Map(like, label);
		DataGrid ro = out.topRow();
		int[] block = new int[ro.blockLength];
		for (int b = 0; b < ro.blockCount(); b++) {
			System.arraycopy(values, b * block.length, block, 0, block.length);
			ro.setBlock(block, 0, b);
		}
		return out;
	}

	/** Ops.fetch2d: the pixel value of v at the pixel each pixel links to. */
	static Map fetch2d(Map v, Map ptr) {
		int[] values = v.firstRow().toIntArray();
		int[] links = ptr.firstRow().toIntArray();
		for (int i = links.length - 1; i >= 0; i--)
			links[i] = links[i] > 0 && links[i] < values.length ? values[links[i]] : 0;
		return MapOps.pixelMap(ptr, links, "fetch2d");
	}

	/** Ops.send2d: each non-zero pixel value of v written to the pixel it links to. */
	static Map send2d(Map v, Map ptr) {
		return sendPixels(v, ptr, 0, "send2d");
	}

	/** Ops.sendPts: the index of each non-zero pixel of v written to the pixel it links to. */
	static Map sendPoints(Map v, Map ptr) {
		return sendPixels(v, ptr, 1, "sendPts");
	}

	/** Ops.sendSum: the sum of the values of v sent to each pixel. */
	static Map sendSum(Map v, Map ptr) {
		return sendPixels(v, ptr, 2, "sendSum");
	}

	/** Ops.sendMin: the least non-zero value of v sent to each pixel. */
	static Map sendMin(Map v, Map ptr) {
		return sendPixels(v, ptr, 3, "sendMin");
	}

	/** Ops.sendMax: the largest value of v sent to each pixel. */
	static Map sendMax(Map v, Map ptr) {
		return sendPixels(v, ptr, 4, "sendMax");
	}

	/** Writes the non-zero pixels of v to the pixels ptr links them to: 0 value, 1 index, 2 sum, 3 min, 4 max. */
	static Map sendPixels(Map v, Map ptr, int mode, String label) {
		int[] values = v.firstRow().toIntArray();
		int[] links = ptr.firstRow().toIntArray();
		int[] out = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int t = links[i];
			if (values[i] == 0 || t <= 0 || t >= out.length) continue;
			switch (mode) {
				case 0: out[t] = values[i]; break;
				case 1: out[t] = i; break;
				case 2: out[t] += values[i]; break;
				case 3: out[t] = out[t] == 0 ? values[i] : Math.min(out[t], values[i]); break;
				default: out[t] = Math.max(out[t], values[i]); break;
			}
		}
		return MapOps.pixelMap(v, out, label);
	}

	/**
	 * Ops.sendMulti: for each ring direction whose bit is set in nbrmask, a
	 * map of the values of vals moved one pixel that way from the pixels
	 * where buffer is set.
	 */
	static LabelledMapSet sendMulti(Map buffer, Map vals, int nbrmask) {
		int[] mask = buffer.firstRow().toIntArray();
		int[] values = vals.firstRow().toIntArray();
		int w = buffer.width, h = buffer.height;
		java.util.Vector maps = new java.util.Vector();
		for (int d = 0; d < 8; d++) {
			if ((nbrmask & (1 << d)) == 0) continue;
			int[] out = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				if (mask[i] == 0) continue;
				int x = i % w + ringX[d], y = i / w + ringY[d];
				if (x >= 0 && y >= 0 && x < w && y < h)
					out[y * w + x] = values[i];
			}
			maps.addElement(MapOps.pixelMap(buffer, out, "sendMulti"));
		}
		Map[] set = new Map[maps.size()];
		maps.copyInto(set);
		return new LabelledMapSet(buffer, "sendMulti", set);
	}

	// ---------------------------------------------------------------- neighbours

	/** Ops.swap(Map, Map): the value of src at the 4-neighbour that ptr names (1 E, 2 N, 3 W, 4 S). */
	static Map swap(Map src, Map ptr) {
		return neighborValues(src, ptr, 4, "swap");
	}

	/** Ops.swap8(Map, Map): the value of src at the 8-neighbour that ptr names (1..8 from E counterclockwise). */
	static Map swap8(Map src, Map ptr) {
		return neighborValues(src, ptr, 8, "swap8");
	}

	static Map neighborValues(Map src, Map ptr, int directions, String label) {
		int[] values = src.firstRow().toIntArray();
		int[] dirs = ptr.firstRow().toIntArray();
		int w = src.width, h = src.height;
		int[] out = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int d = dirs[i];
			if (d < 1 || d > directions) continue;
			int ring = directions == 4 ? (d - 1) * 2 : d - 1;
			int x = i % w + ringX[ring], y = i / w + ringY[ring];
			if (x >= 0 && y >= 0 && x < w && y < h)
				out[i] = values[y * w + x];
		}
		return MapOps.pixelMap(src, out, label);
	}

	/** Ops.swapFast: follows each link twice. */
	static Map swapFast(Map src) {
		int[] links = src.firstRow().toIntArray();
		int[] out = new int[links.length];
		for (int i = links.length - 1; i >= 0; i--) {
			int p = links[i];
			out[i] = p > 0 && p < links.length ? links[p] : 0;
		}
		return MapOps.pixelMap(src, out, "swapFast");
	}

	// ---------------------------------------------------------------- lines

	/** Ops.drawline(Map): 1 on the line from each pixel to the pixel it links to. */
	static Map drawLine(Map frame) {
		int[] links = frame.firstRow().toIntArray();
		Map out = new Map(frame.grid, "drawline", new DataGrid(new int[links.length], frame.width, 0));
		DataGrid grid = out.firstRow();
		int w = frame.width;
		for (int i = 0; i < links.length; i++)
			if (links[i] != 0)
				drawLink(i % w, i / w, links[i] % w, links[i] / w, w, 1, grid, true);
		return out;
	}

	/** Ops.drawline(Map, Map): the line from each pixel to the pixel it links to, drawn with linkVal's value there. */
	static Map drawLineWith(Map inmap, Map linkVal) {
		int[] links = inmap.firstRow().toIntArray();
		int[] values = linkVal.firstRow().toIntArray();
		Map out = new Map(inmap.grid, "drawline", new DataGrid(new int[links.length], inmap.width, 0));
		DataGrid grid = out.firstRow();
		int w = inmap.width;
		for (int i = 0; i < links.length; i++)
			if (links[i] != 0)
				drawLink(i % w, i / w, links[i] % w, links[i] / w, w, values[i], grid, true);
		return out;
	}

	/** Ops.drawline(Map, Map, boolean): out with the lines of inmap drawn in, black (0) or white (255). */
	static Map drawLineInto(Map out, Map inmap, boolean blacken) {
		int[] links = inmap.firstRow().toIntArray();
		Map result = new Map(out.grid, "drawline", new DataGrid(out.firstRow().toIntArray(), out.width, 0));
		DataGrid grid = result.firstRow();
		int w = inmap.width;
		for (int i = 0; i < links.length; i++)
			if (links[i] != 0)
				drawLink(i % w, i / w, links[i] % w, links[i] / w, w, blacken ? 0 : 255, grid, true);
		return result;
	}

	/**
	 * Draws value on the straight line from (x1, y1) to (x2, y2) in the grid
	 * of the given row width; with ends set the two end points are drawn too.
	 */
	static void drawLink(int x1, int y1, int x2, int y2, int width, int value, DataGrid grid, boolean ends) {
		int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
		int steps = Math.max(dx, dy);
		for (int s = 0; s <= steps; s++) {
			if (!ends && (s == 0 || s == steps)) continue;
			int x = steps == 0 ? x1 : x1 + Math.round((float) (x2 - x1) * s / steps);
			int y = steps == 0 ? y1 : y1 + Math.round((float) (y2 - y1) * s / steps);
			grid.setValueAt(y * width + x, value);
		}
	}

	/** The number of points of the line from (x1, y1) to (x2, y2) where the grid already holds value. */
	static int linkLength(int x1, int y1, int x2, int y2, int width, int value, DataGrid grid) {
		int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
		int steps = Math.max(dx, dy);
		int count = 0;
		for (int s = 0; s <= steps; s++) {
			int x = steps == 0 ? x1 : x1 + Math.round((float) (x2 - x1) * s / steps);
			int y = steps == 0 ? y1 : y1 + Math.round((float) (y2 - y1) * s / steps);
			if (grid.getValueAt(y * width + x) == value) count++;
		}
		return count;
	}

	// ---------------------------------------------------------------- rays

	/** Ops.checkray(Map, Map, int): from each set pixel of startx, the first pixel in ring direction dir where wallmap is set. */
	static Map checkRay(Map wallmap, Map startx, int dir) {
		int[] walls = wallmap.firstRow().toIntArray();
		int[] starts = startx.firstRow().toIntArray();
		int[] out = new int[starts.length];
		for (int i = 0; i < starts.length; i++)
			if (starts[i] != 0)
				out[i] = castRay(i, walls, dir, wallmap.width, wallmap.height);
		return MapOps.pixelMap(startx, out, "checkray");
	}

	/** Ops.checkray(Map, Map, Map, int): from the anchor of each set pixel of startx, the first pixel in direction dir where search is set. */
	static Map checkRayAnchored(Map startx, Map anchorx, Map search, int dir) {
		int[] starts = startx.firstRow().toIntArray();
		int[] anchors = anchorx.firstRow().toIntArray();
		int[] targets = search.firstRow().toIntArray();
		int[] out = new int[starts.length];
		for (int i = 0; i < starts.length; i++)
			if (starts[i] != 0)
				out[i] = castRay(anchors[i] != 0 ? anchors[i] : i, targets, dir, startx.width, startx.height);
		return MapOps.pixelMap(startx, out, "checkray");
	}

	/** Walks from pixel start in ring direction dir; the first pixel where hits is set, or 0. */
	static int castRay(int start, int[] hits, int dir, int w, int h) {
		int d = ((dir % 8) + 8) % 8;
		int x = start % w + ringX[d], y = start / w + ringY[d];
		while (x >= 0 && y >= 0 && x < w && y < h) {
			if (hits[y * w + x] != 0) return y * w + x;
			x += ringX[d];
			y += ringY[d];
		}
		return 0;
	}

	/** Ops.checkrayUniq: 1 where the ray of a start pixel hits a pixel whose reference links back to it. */
	static Map checkRayUnique(Map startPtr, Map rayPtr, Map refPtr) {
		int[] starts = startPtr.firstRow().toIntArray();
		int[] rays = rayPtr.firstRow().toIntArray();
		int[] refs = refPtr.firstRow().toIntArray();
		int[] out = new int[starts.length];
		for (int i = 0; i < starts.length; i++) {
			int hit = rays[i];
			if (starts[i] != 0 && hit > 0 && hit < refs.length && refs[hit] == i) out[i] = 1;
		}
		return MapOps.pixelMap(startPtr, out, "checkrayUniq");
	}

	// ---------------------------------------------------------------- row scans

	/**
	 * Ops.projectv(Map, int, int): a scan over the entries of the map's top
	 * row, front to back for c = 0 and back to front for c = 2. Mode r: 0 the
	 * running sum, 1 the first value met, 2 the running minimum, 3 the running
	 * maximum.
	 */
	static Map project(Map nextptr, int r, int c) {
		int[] values = nextptr.topRow().toIntArray();
		return withTopRow(nextptr, scan(values, null, r, c), "projectv");
	}

	/**
	 * Ops.projectv(Map, Map, int, int): the scan of project, over the values
	 * of nextptr, started anew in each run of equal non-zero entries of
	 * prevptr; 0 outside the runs.
	 */
	static Map projectBetween(Map prevptr, Map nextptr, int r, int c) {
		int[] runs = prevptr.topRow().toIntArray();
		int[] values = nextptr.rowFor(prevptr).toIntArray();
		return withTopRow(prevptr, scan(values, runs, r, c), "projectv");
	}

	static int[] scan(int[] values, int[] runs, int mode, int direction) {
		int n = values.length;
		int[] out = new int[n];
		boolean backward = direction == 2;
		int acc = 0;
		boolean started = false;
		for (int k = 0; k < n; k++) {
			int i = backward ? n - 1 - k : k;
			if (runs != null) {
				int prev = backward ? i + 1 : i - 1;
				if (runs[i] == 0) {
					started = false;
					continue;
				}
				if (prev < 0 || prev >= n || runs[prev] != runs[i]) started = false;
			}
			int v = values[i];
			if (!started) {
				acc = v;
				started = true;
			} else if (mode == 0) {
				acc += v;
			} else if (mode == 2) {
				acc = Math.min(acc, v);
			} else if (mode == 3) {
				acc = Math.max(acc, v);
			}
			out[i] = acc;
		}
		return out;
	}

	/**
	 * Ops.neighborv: the value of ref's top row one entry on in direction r
	 * (0 next, 1 one row up, 2 previous, 3 one row down), or dir's value
	 * where that leaves the row.
	 */
	static Map neighbor(Map ref, Map dir, int r) {
		DataGrid rr = ref.topRow();
		int[] values = rr.toIntArray();
		int[] fill = dir.rowFor(ref).toIntArray();
		int w = rr.blockLength, n = values.length;
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			int x = i % w, j;
			switch (r) {
				case 0: j = x + 1 < w ? i + 1 : -1; break;
				case 1: j = i - w; break;
				case 2: j = x > 0 ? i - 1 : -1; break;
				default: j = i + w; break;
			}
			out[i] = j >= 0 && j < n ? values[j] : fill[i];
		}
		return withTopRow(ref, out, "neighborv");
	}

	/**
	 * Ops.translatev: the values of roff's top row moved r rows down and c
	 * entries on; where nothing moves in, coff's value.
	 */
	static Map translate(Map roff, Map coff, int r, int c) {
		DataGrid rr = roff.topRow();
		int[] values = rr.toIntArray();
		int[] fill = coff.rowFor(roff).toIntArray();
		int w = rr.blockLength, h = rr.blockCount();
		int[] out = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int x = i % w - c, y = i / w - r;
			out[i] = x >= 0 && y >= 0 && x < w && y < h ? values[y * w + x] : fill[i];
		}
		return withTopRow(roff, out, "translatev");
	}
}
