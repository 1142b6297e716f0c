/*
 * Runs 3x3 neighbourhood filters over a Map's DataGrid rows and returns each result as a new Map.
 * Three drivers share one scheme: rows go into padded buffers whose border cells repeat the
 * nearest edge value, three rolling row buffers slide down the grid, and a window moving along x
 * is handed to a filter object once per cell. applyPairedNeighborhood also carries a parallel grid
 * of each cell's linear index. The public apply methods bind one static filter instance to a
 * driver, and the combinators join filtered maps with and, or, not and sub.
 */
package Maps;

public class Morphology extends Ops {

	/**
	 * One instance of each filter is created when the class loads and reused by every call of its
	 * apply method.
	 */
	static SquareFilter square = new SquareFilter();
	static SobelGradient diamond = new SobelGradient();
	static CrossFilter cross = new CrossFilter();
	static OctagonFilter octagon = new OctagonFilter();
	static HorizontalLineFilter lineH = new HorizontalLineFilter();
	static CountEqualNeighbors lineV = new CountEqualNeighbors();
	static DiffMask ring = new DiffMask();
	static MaxAbsDiff maxAbsDiff = new MaxAbsDiff();
	static MaxNeighborDistance maxNeighborDistance = new MaxNeighborDistance();
	static MaxNeighborDistance4 maxNeighborDistance4 = new MaxNeighborDistance4();
	static MaxNeighborDistance8 maxNeighborDistance8 = new MaxNeighborDistance8();
	static BestMatchLookup bestMatchLookup = new BestMatchLookup();
	static MaxNonEqualNeighbor maxNonEqualNeighbor = new MaxNonEqualNeighbor();
	static MinNeighbor minNeighbor = new MinNeighbor();
	static MaxNeighbor maxNeighbor = new MaxNeighbor();
	static DominantValue dominantValue = new DominantValue();
	static MaxValueLookup maxValueLookup = new MaxValueLookup();
	static CenterCopy centerCopy = new CenterCopy();
	static DelegatePrimary delegatePrimary = new DelegatePrimary();
	static DelegateSecondary delegateSecondary = new DelegateSecondary();
	static MedianValue medianValue = new MedianValue();
	static AverageCount averageCount = new AverageCount();
	static VarianceSum varianceSum = new VarianceSum();
	static LookupIndex lookupIndex = new LookupIndex();
	static MaxAbsDeviation maxAbsDeviation = new MaxAbsDeviation();
	static NeighborLookupForwardSkip neighborLookupForwardSkip = new NeighborLookupForwardSkip();
	static NeighborLookupBackwardSkip neighborLookupBackwardSkip = new NeighborLookupBackwardSkip();
	static NeighborLookupForward neighborLookupForward = new NeighborLookupForward();
	static NeighborLookupBackward neighborLookupBackward = new NeighborLookupBackward();
	static IndexOfValue indexOfValue = new IndexOfValue();
	static RidgeDetector ridgeDetector = new RidgeDetector();
	static EdgeDetector edgeDetector = new EdgeDetector();

	static Map applyIntNeighborhood(NeighborhoodScore ex, Map map, boolean rotate, String new_) {
		Map map2 = new Map(map, new_, true);
		DataGrid rs1 = map.firstRow(), rs2 = map2.firstRow();
		// Buffers are w + 2 wide: shiftRowInto copies index 1 into 0 and index w into w + 1, so
		// each edge cell's missing neighbour repeats that cell.
		final int w = rs1.blockLength, h = rs1.blockCount(), w2 = 2 + w, h2 = 2 + h;

		int[][] aa = new int[][] { new int[w2], new int[w2], new int[w2] };
		int[] bb = new int[w2];
		rs1.readBlock(aa[0], 1, 0);
		shiftRowInto(aa[0], 1, w2 - 2);
		// Row 0 also goes into the middle buffer, so the first output row sees row 0 as its own
		// upper neighbour.
		System.arraycopy(aa[0], 0, aa[1], 0, w2);

		for (int y = 1; y <= h; y++) {
			// aa[2] takes the next row; past the end it repeats the last row, mirroring the top
			// edge.
			if (y < h) {
				rs1.readBlock(aa[2], 1, y);
				shiftRowInto(aa[2], 1, w2 - 2);
			} else
				System.arraycopy(aa[1], 0, aa[2], 0, w2);

			// The locals hold a three-column window: before each cell, f takes the left column,
			// e1, e3 and e5 the centre and e2, e4 and e6 the right, so each cell reads only one
			// new column. At x = 1, f1 is aa[0][0], the padding copy of the first cell.
			int e1 = aa[0][0], e2 = aa[0][1], e3 = aa[1][0], e4 = aa[1][1], e5 = aa[2][0], e6 = aa[2][1];
			for (int x = 1; x < w2 - 1; x++) {
				int f1 = e1, f3 = e3, f5 = e5;
				e1 = e2;
				e2 = aa[0][1 + x];
				e3 = e4;
				e4 = aa[1][1 + x];
				e5 = e6;
				e6 = aa[2][1 + x];
				// Arguments run row by row from top to bottom, left to right within each row.
				bb[x] = ex.neighborhoodScore(f1, e1, e2, f3, e3, e4, f5, e5, e6);
			}
			// bb is passed with offset 1 and row y - 1, the row centred in aa[1].
			rs2.setBlock(bb, 1, y - 1);
			// Rotating the three references moves each row up one slot and reuses the oldest
			// buffer for the next read, with no copying.
			int[] a = aa[0];
			aa[0] = aa[1];
			aa[1] = aa[2];
			aa[2] = a;
		}

		return map2;
	}

	// copies the edge values of a row into its padding cells on both sides
	public static void shiftRowInto(int[] a, int offset, int last) {
		// Every index above last takes a[last] and every index below offset takes a[offset]; with
		// offset 1 and last w, exactly one cell changes on each side.
		int saved = a[last];
		for (int x = a.length - 1; x > last; x--)
			a[x] = saved;

		saved = a[offset];
		for (int x2 = offset - 1; x2 >= 0; x2--)
			a[x2] = saved;
	}

	/**
	 * Same traversal as applyIntNeighborhood, but the window is the nine-cell array cc, row-major
	 * from top-left, and that one array is refilled for every cell.
	 */
	static Map applyNeighborhood(ArrayScore ex, Map map, boolean rotate, String new_) {
		Map map2 = new Map(map, new_, true);
		DataGrid rs1 = map.firstRow(), rs2 = map2.firstRow();
		final int w = rs1.blockLength, h = rs1.blockCount(), w2 = 2 + w, h2 = 2 + h;

		int[][] aa = new int[][] { new int[w2], new int[w2], new int[w2] };
		int[] bb = new int[w2];
		rs1.readBlock(aa[0], 1, 0);
		shiftRowInto(aa[0], 1, w2 - 2);
		System.arraycopy(aa[0], 0, aa[1], 0, w2);
		int[] cc = new int[9];

		for (int y = 1; y <= h; y++) {
			if (y < h) {
				rs1.readBlock(aa[2], 1, y);
				shiftRowInto(aa[2], 1, w2 - 2);
			} else
				System.arraycopy(aa[1], 0, aa[2], 0, w2);

			// Slots 0, 3 and 6 are filled by the first shift inside the loop, so only the columns
			// at indices 0 and 1 are preloaded here.
			cc[1] = aa[0][0];
			cc[2] = aa[0][1];
			cc[4] = aa[1][0];
			cc[5] = aa[1][1];
			cc[7] = aa[2][0];
			cc[8] = aa[2][1];
			for (int x = 1; x < w2 - 1; x++) {
				cc[0] = cc[1];
				cc[1] = cc[2];
				cc[2] = aa[0][1 + x];
				cc[3] = cc[4];
				cc[4] = cc[5];
				cc[5] = aa[1][1 + x];
				cc[6] = cc[7];
				cc[7] = cc[8];
				cc[8] = aa[2][1 + x];
				bb[x] = ex.arrayScore(cc);
			}
			rs2.setBlock(bb, 1, y - 1);
			int[] a = aa[0];
			aa[0] = aa[1];
			aa[1] = aa[2];
			aa[2] = a;
		}

		return map2;
	}

	/**
	 * Alongside the values in aa, bb carries each cell's linear index, so the scorer gets a value
	 * window dd and a matching index window ee; with rotate set, ff and gg receive their
	 * eight-neighbour rings.
	 */
	static Map applyPairedNeighborhood(ArrayLookup ex, Map map, boolean rotate, String new_) {
		Map map2 = new Map(map, new_, true);
		DataGrid rs1 = map.firstRow(), rs2 = map2.firstRow();
		final int w = rs1.blockLength, h = rs1.blockCount(), w2 = 2 + w, h2 = 2 + h;

		int[][] aa = new int[][] { new int[w2], new int[w2], new int[w2] };
		int[][] bb = new int[][] { new int[w2], new int[w2], new int[w2] };
		int[] cc = new int[w2];
		int[] dd = new int[9], ee = new int[9], ff = new int[8], gg = new int[8];

		rs1.readBlock(aa[0], 1, 0);
		shiftRowInto(aa[0], 1, w2 - 2);
		// startx is the index of the row's first cell and grows by w per row, so with w 4 row 2
		// holds 8, 9, 10 and 11.
		int startx = 0;
		fillSequence(bb[0], 1, w, startx);
		// Padding repeats indices too, so a border neighbour reports the index of the edge cell it
		// copies.
		shiftRowInto(bb[0], 1, w2 - 2);

		System.arraycopy(aa[0], 0, aa[1], 0, w2);
		System.arraycopy(bb[0], 0, bb[1], 0, w2);
		for (int y = 1; y <= h; y++) {
			if (y < h) {
				rs1.readBlock(aa[2], 1, y);
				shiftRowInto(aa[2], 1, w2 - 2);
				startx += w;
				fillSequence(bb[2], 1, w, startx);
				shiftRowInto(bb[2], 1, w2 - 2);
			} else {
				System.arraycopy(aa[1], 0, aa[2], 0, w2);
				System.arraycopy(bb[1], 0, bb[2], 0, w2);
			}

			dd[1] = aa[0][0];
			dd[2] = aa[0][1];
			dd[4] = aa[1][0];
			dd[5] = aa[1][1];
			dd[7] = aa[2][0];
			dd[8] = aa[2][1];
			ee[1] = bb[0][0];
			ee[2] = bb[0][1];
			ee[4] = bb[1][0];
			ee[5] = bb[1][1];
			ee[7] = bb[2][0];
			ee[8] = bb[2][1];
			for (int x = 1; x < w2 - 1; x++) {
				dd[0] = dd[1];
				dd[1] = dd[2];
				dd[2] = aa[0][1 + x];
				dd[3] = dd[4];
				dd[4] = dd[5];
				dd[5] = aa[1][1 + x];
				dd[6] = dd[7];
				dd[7] = dd[8];
				dd[8] = aa[2][1 + x];
				ee[0] = ee[1];
				ee[1] = ee[2];
				ee[2] = bb[0][1 + x];
				ee[3] = ee[4];
				ee[4] = ee[5];
				ee[5] = bb[1][1 + x];
				ee[6] = ee[7];
				ee[7] = ee[8];
				ee[8] = bb[2][1 + x];
				// When rotate is false, ff and gg are never refilled and stay as allocated, all
				// zero.
				if (rotate) {
					rotateWindow(dd, ff);
					rotateWindow(ee, gg);
				}
				cc[x] = ex.arrayLookup(dd, ee, ff, gg);
			}
			rs2.setBlock(cc, 1, y - 1);
			int[] a = aa[0];
			aa[0] = aa[1];
			aa[1] = aa[2];
			aa[2] = a;
			// The index buffers rotate in step with the value buffers, so the two windows stay
			// aligned.
			a = bb[0];
			bb[0] = bb[1];
			bb[1] = bb[2];
			bb[2] = a;
		}

		return map2;
	}

	/**
	 * Writes i consecutive values starting at a into bb[offset] through bb[offset + i - 1].
	 */
	public static void fillSequence(int[] bb, int offset, int i, int a) {
		for (int j = 0, w = bb.length; j < i; j++) {
			bb[offset + j] = a;
			a++;
		}
	}

	// lists the eight neighbours of a 3x3 window as a ring
	static void rotateWindow(int[] ee, int[] gg) {
		// Order is right, top-right, top, top-left, left, bottom-left, bottom, bottom-right:
		// counterclockwise from the right, with the centre ee[4] left out.
		gg[0] = ee[5];
		gg[1] = ee[2];
		gg[2] = ee[1];
		gg[3] = ee[0];
		gg[4] = ee[3];
		gg[5] = ee[6];
		gg[6] = ee[7];
		gg[7] = ee[8];
	}

	public static Map applySquare(Map rs) {
		// Each wrapper pairs one filter instance with one of the three drivers.
		return applyIntNeighborhood(square, rs, false, decodeString(""));
	}

	public static Map applyDiamond(Map rs) {
		return applyIntNeighborhood(diamond, rs, false, decodeString(""));
	}

	public static Map applyCross(Map rs) {
		return applyIntNeighborhood(cross, rs, false, decodeString(""));
	}

	public static Map applyOctagon(Map rs) {
		return applyIntNeighborhood(octagon, rs, false, decodeString(""));
	}

	public static Map applyLineH(Map rs) {
		return applyIntNeighborhood(lineH, rs, false, decodeString(""));
	}

	public static Map applyLineV(Map rs) {
		return applyIntNeighborhood(lineV, rs, false, decodeString(""));
	}

	public static Map applyRing(Map rs) {
		return applyIntNeighborhood(ring, rs, false, decodeString(""));
	}

	public static Map subtractDilation(Map whites, Map blacks) {
		return and(whites, applyCross(not(pointwise(blacks))));
	}

	public static Map subtractErosion(Map whites, Map blacks) {
		return and(whites, applyLineH(not(pointwise(blacks))));
	}

	public static Map closeBySquare(Map blacks) {
		return or(blacks, applyCross(not(pointwise(blacks))));
	}

	public static Map closeByDiamond(Map blacks) {
		return or(blacks, applyLineH(not(blacks)));
	}

	public static Map applyMaxAbsDiff(Map rs) {
		return applyIntNeighborhood(maxAbsDiff, rs, false, decodeString(""));
	}

	public static Map applyMaxNeighborDistance(Map rs) {
		return applyIntNeighborhood(maxNeighborDistance, rs, false, decodeString(""));
	}

	public static Map applyMaxNeighborDistance4(Map rs) {
		return applyIntNeighborhood(maxNeighborDistance4, rs, false, decodeString(""));
	}

	public static Map applyMaxNeighborDistance8(Map rs) {
		return applyIntNeighborhood(maxNeighborDistance8, rs, false, decodeString(""));
	}

	public static Map applyBestMatchLookup(Map rs) {
		return applyPairedNeighborhood(bestMatchLookup, rs, true, decodeString(""));
	}

	public static Map applyMaxNonEqualNeighbor(Map rs) {
		return applyIntNeighborhood(maxNonEqualNeighbor, rs, true, decodeString(""));
	}

	public static Map applyMinNeighbor(Map rs) {
		return applyIntNeighborhood(minNeighbor, rs, true, decodeString(""));
	}

	public static Map applyMaxNeighbor(Map rs) {
		return applyIntNeighborhood(maxNeighbor, rs, true, decodeString(""));
	}

	public static Map applyDominantValue(Map rs) {
		return applyPairedNeighborhood(dominantValue, rs, true, decodeString(""));
	}

	public static Map applyMaxValueLookup(Map rs) {
		return applyPairedNeighborhood(maxValueLookup, rs, true, decodeString(""));
	}

	public static Map applyDelegatePrimary(Map rs) {
		return applyNeighborhood(delegatePrimary, rs, true, decodeString(""));
	}

	public static Map applyDelegateSecondary(Map rs) {
		return applyNeighborhood(delegateSecondary, rs, true, decodeString(""));
	}

	public static Map applyMedianValue(Map rs) {
		return applyNeighborhood(medianValue, rs, true, decodeString(""));
	}

	public static Map applyAverageCount(Map rs) {
		return applyNeighborhood(averageCount, rs, true, decodeString(""));
	}

	public static Map applyVarianceSum(Map rs) {
		return applyNeighborhood(varianceSum, rs, true, decodeString(""));
	}

	public static Map applyLookupIndex(Map rs) {
		return applyNeighborhood(lookupIndex, rs, true, decodeString(""));
	}

	public static Map applyMaxAbsDeviation(Map rs) {
		return applyNeighborhood(maxAbsDeviation, rs, true, decodeString(""));
	}

	public static Map topHatDifference(Map rs) {
		// Both filters run on the same input, and the primary result is the first argument of sub.
		return sub(applyDelegatePrimary(rs), applyDelegateSecondary(rs));
	}

	public static Map applyNeighborLookupForwardSkip(Map rs) {
		return applyPairedNeighborhood(neighborLookupForwardSkip, rs, true, decodeString(""));
	}

	public static Map applyNeighborLookupBackwardSkip(Map rs) {
		return applyPairedNeighborhood(neighborLookupBackwardSkip, rs, true, decodeString(""));
	}

	public static Map applyNeighborLookupForward(Map rs) {
		return applyPairedNeighborhood(neighborLookupForward, rs, true, decodeString(""));
	}

	public static Map applyNeighborLookupBackward(Map rs) {
		return applyPairedNeighborhood(neighborLookupBackward, rs, true, decodeString(""));
	}

	public static Map applyIndexOfValue(Map rs) {
		return applyPairedNeighborhood(indexOfValue, rs, true, decodeString(""));
	}

	public static Map applyRidgeDetector(Map rs) {
		return applyPairedNeighborhood(ridgeDetector, rs, true, decodeString(""));
	}

	public static Map applyEdgeDetector(Map rs) {
		return applyPairedNeighborhood(edgeDetector, rs, true, decodeString(""));
	}

	// XORs each character with a key chosen by its position modulo 5
	private static String decodeString(String s) {
		// The key cycles with period five; applying the method twice returns the input, because
		// XOR with the same key undoes itself.
		char[] a = s.toCharArray();
		final int k1 = 0x45, k3 = 0x68, k4 = 0x31, k2 = 2;
		for (int i = 0; i < a.length; i++) {
			char c = a[i];
			switch (i % 5) {
				case 0:
					a[i] = (char) (c ^ k2);
					break;
				case 1:
					a[i] = (char) (c ^ k1);
					break;
				case 2:
					a[i] = (char) (c ^ k3);
					break;
				case 3:
					a[i] = (char) (c ^ k4);
					break;
				default:
					a[i] = (char) (c ^ 1);
					break;
			}
		}
		return new String(a);
	}
}
