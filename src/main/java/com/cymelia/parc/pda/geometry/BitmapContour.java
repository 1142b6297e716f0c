package com.cymelia.parc.pda.geometry;

import app.image.BinaryImage;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * Holds the padded mask, the cached edge list and the lookup tables. The pixel-offset tables are
 * built for one row stride, so an instance only works on the mask it was constructed from.
 */
public class BitmapContour extends GeometryDataObject {

    /**
     * Static, so it switches segment drawing on or off for every instance; refineEdgeArrays
     * overwrites it for each point it visits, from the clip rectangle.
     */
    public static boolean drawEnabled = false;
    public static boolean logEnabled = false;
    /**
     * Set only by the Bitmap constructor; the packed-byte constructor leaves it null.
     */
    public BinaryImage grid;
    /**
     * Row-major mask with row length paddedWidth, so pixel (c, r) sits at r * paddedWidth + c. The
     * refine methods clear bytes in it to 0 as they cut corners, and the strict scan also tests
     * bit 2.
     */
    public byte[] pixels;
    /**
     * Cached list of traced chains. buildEdgesInRect, buildInteriorEdges and getScaledEdges trace
     * only while it is null, so later calls refine or read the chains already stored.
     */
    public DList edges = null;
    /**
     * Mask width plus the two border columns; it is the row stride of pixels and the value handed
     * to initTables.
     */
    public int paddedWidth;
    public int paddedHeight;
    /**
     * Image origin. getScaledEdges adds it back, less one pixel for the border, and toBitmap
     * passes it to the rebuilt Bitmap.
     */
    public float originX;
    public float originY;
    /**
     * Read only by computeEdges, where it selects traceContoursStrict over traceContoursChecked.
     */
    protected boolean smoothMode = false;
    /**
     * Output buffer of 50000 codes that exists only while refineCurves or refineEdgeLinks runs;
     * chainCodes aliases its direction array, so traceTurn writes straight into it.
     */
    public MCCCCurveArray scratchCurve = null;
    /**
     * Shared code buffer. The trace methods allocate it for one scan, and the refine methods point
     * it at scratchCurve; both reset it to null on return, so any method that writes it must run
     * inside one of them.
     */
    public int[] chainCodes = null;
    /**
     * Alias of the scratch curve's link indices during refineEdgeLinks; slot n holds the grid
     * index linked to the code at chainCodes[n].
     */
    public int[] edgeParams = null;

    public static final int[] turnFlags = new int[] {
	0, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    public int[] scratchX = new int[16];
    public int[] scratchY = new int[16];

    // x and y step of each of the eight chain directions
    public static final int[] stepXTable = new int[] {
	2, 1, 0, -1, -2, -1, 0, 1,
    };

    public static final int[] stepYTable = new int[] {
	0, -1, -2, -1, 0, 1, 2, 1,
    };

    public static final int[] cornerTable0 = new int[] {};
    public static final int[] cornerTable1 = new int[] {};
    public static final int[] cornerTable2 = new int[] {};

    /**
     * Running topmost point of the chain being emitted, in doubled coordinates. With extremeCol
     * and extremeIndex it chooses how a closed chain is rotated, and on the same row the smaller
     * column wins.
     */
    public int extremeRow;
    public int extremeCol;
    public int extremeIndex;
    /**
     * Used in place of extremeCol and extremeIndex while inverted is set, where traceTurn lets a
     * same-row point with a larger column replace the extreme.
     */
    public int altExtremeCol;
    public int altExtremeIndex;
    /**
     * True while an open chain is refined (opened by startChain) and false for a closed one
     * (opened by traceChain). It selects which extreme fields are updated and which closing cases
     * apply.
     */
    public boolean inverted;
    /**
     * Start class last chosen by classifyCurve or classifyStart.
     */
    public int lastClass;
    /**
     * Doubled-coordinate position of the current chain point during a refinement. advanceCurve
     * sets it, and each step of the refine loop moves it to the next point.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Pixel-index change for one chain step, indexed by direction * 2 + x parity; filled by
     * initNeighbors.
     */
    public int[] neighborOffsets = new int[16];

    public static final int[] sideXTable = new int[] {};
    public static final int[] sideYTable = new int[] {};

    /**
     * Up to four relative pixel offsets per probe key, stored from key * 4 and ended by -10101010.
     * 64 direction pairs times 2 parities times 4 slots gives 512.
     */
    public int[] probeOffsets = new int[512];
    /**
     * Extra side probe for a straight step in an odd direction, indexed like neighborOffsets.
     */
    public int[] pairOffsets = new int[16];
    /**
     * Turn points per direction pair, stored from pair * 4 as offsets from the cursor and ended by
     * -10101010. 64 pairs times 4 slots gives 256.
     */
    public int[] turnDx = new int[256];
    public int[] turnDy = new int[256];

    public static final int[] startIndexTable = new int[] {};

    /**
     * Per start class, the number of codes traceChain's opening writes. For example, class 4
     * writes four codes and class 2 writes none. Classes 0 and 13 hold -100, and classifyCurve
     * never returns them.
     */
    public static final int[] startCountTable = new int[] {
	-100, 1, 0, 1, 4, 3, 1, 3, 1, 2, 2, 1, 3, -100, 2, 0, 0,
    };

    // per start class, eight x offsets of the points that open a chain; -10 ends a run
    public static final int[] traceXTable = new int[] {
	-10, -10, -10, -10, -10, -10, -10, -10,
	0, -1, -10, -10, -10, -10, -10, -10,
	0, -10, -10, -10, -10, -10, -10, -10,
	0, -1, -10, -10, -10, -10, -10, -10,
	0, -1, 0, 1, 2, -10, -10, -10,
	0, -1, 0, 2, -10, -10, -10, -10,
	2, 1, -10, -10, -10, -10, -10, -10,
	2, 1, 0, -1, -10, -10, -10, -10,
	0, -1, -10, -10, -10, -10, -10, -10,
	0, -1, -2, -10, -10, -10, -10, -10,
	2, 1, 0, -10, -10, -10, -10, -10,
	0, -1, -10, -10, -10, -10, -10, -10,
	0, -1, 0, 1, -10, -10, -10, -10,
	-10, -10, -10, -10, -10, -10, -10, -10,
	0, -1, -2, -10, -10, -10, -10, -10,
	0, -10, -10, -10, -10, -10, -10, -10,
	0, -10, -10, -10, -10, -10, -10, -10,
    };

    /**
     * Y offsets that pair with traceXTable entry by entry; only traceXTable is tested for the -10
     * end marker.
     */
    public static final int[] traceYTable = new int[] {
	-10, -10, -10, -10, -10, -10, -10, -10,
	0, 1, -10, -10, -10, -10, -10, -10,
	2, -10, -10, -10, -10, -10, -10, -10,
	0, 1, -10, -10, -10, -10, -10, -10,
	0, 1, 2, 3, 4, -10, -10, -10,
	0, 1, 2, 2, -10, -10, -10, -10,
	2, 3, -10, -10, -10, -10, -10, -10,
	0, 1, 2, 3, -10, -10, -10, -10,
	2, 3, -10, -10, -10, -10, -10, -10,
	0, 1, 2, -10, -10, -10, -10, -10,
	0, 1, 2, -10, -10, -10, -10, -10,
	0, 1, -10, -10, -10, -10, -10, -10,
	0, 1, 2, 3, -10, -10, -10, -10,
	-10, -10, -10, -10, -10, -10, -10, -10,
	0, 1, 2, -10, -10, -10, -10, -10,
	2, -10, -10, -10, -10, -10, -10, -10,
	2, -10, -10, -10, -10, -10, -10, -10,
    };

    /**
     * Per start class: 0 makes traceChain clear the start pixel, 1 clears the pixel to its right,
     * and any other value clears nothing.
     */
    public static final int[] enterXTable = new int[] {
	-1000, -10, 0, -10, -10, -10, 1, -10, -10, -10, 0, -10, -10, -1000, -10, 0, 1,
    };

    /**
     * Per start class, the row offset from the start pixel of a pixel that refinement clears after
     * closing the chain; -10 means none.
     */
    public static final int[] enterYTable = new int[] {
	-1000, -10, -10, -10, -10, -10, 0, 0, 0, -10, -10, -10, -10, -1000, -10, -10, 0,
    };

    /**
     * Per start class, the offset from the start pixel to where the refine loop's pixel cursor
     * begins; 17 slots cover classes 0 to 16.
     */
    public int[] bufferOffset = new int[17];

    // per step (dx, dy, x parity): kind of segment and, for kinds 2 and 3, the intermediate point
    public static final int[] transitionTable = new int[] {
	-10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, 3, -3, -3, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -2, 0, -10, 3, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, 3, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -1, -1, -10, 3, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -2, -2, -10, 2, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -2, 0, -10, 3, -1, -1, -10, -10, -10, -10, -10, -10, 10, -10, -10,
	3, -1, 1, -10, 3, -1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -1, -1, -10, 2, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 2, -1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -1, 1, -10, 2, -1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -3, 3, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 1, -1, -10, 2, 0, -2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -1, 1, -10, 3, -2, 2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 1, -1, -10, 2, 0, -2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 1, -1, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	0, -10, -10, -10, 0, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, -1, 1, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -1, 1, -10, 2, 0, 2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 1, -1, -10, 3, 2, -2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -1, 1, -10, 2, 0, 2, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 3, -3, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 1, -1, -10, 2, 1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	1, -10, -10, -10, 2, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 1, 1, -10, 2, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, -1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 1, -1, -10, 3, 1, -1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 2, 0, -10, 3, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 2, 2, -10, 2, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	3, 1, 1, -10, 3, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, 3, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	2, 2, 0, -10, 3, 1, 1, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, 3, 3, 3, -10, -10, -10, -10, -10, -10, -10, -10, -10,
	-10, -10, -10, -10, -10, -10, -10, -10,
    };

    // chain direction of a step, indexed by ((dx + 2) << 3) + (dy + 2); 101 marks no direction
    public static final byte[] directionDiagTable = new byte[] {
	101, 101, 4, 101, 101, 101, 101, 101,
	101, 3, 101, 5, 101, 101, 101, 101,
	2, 101, 101, 101, 6, 101, 101, 101,
	101, 1, 101, 7, 101, 101, 101, 101,
	101, 101, 0, 101, 101, 101, 101, 101,
	101, 101, 101, 101, 101, 101, 101, 101,
	101, 101, 101, 101, 101, 101, 101, 101,
	101, 101, 101, 101, 101, 101, 101, 101,
    };

    /**
     * Static arrays shared by all instances; initCorners rewrites them whenever any instance is
     * built.
     */
    public static int[] rowLinks = new int[128];
    public static int[] colLinks = new int[128];
    public static int[] dirLinks = new int[128];
    /**
     * Rectangle in pixel units; refineEdgeArrays enables drawing only for points strictly inside
     * it.
     */
    public int clipMinX;
    public int clipMinY;
    public int clipMaxX;
    public int clipMaxY;
    public int[][][] cellGrid = new int[3][7][7];
    public int[][] cellRows = new int[3][128];

    // pairs of lower and upper search offsets around a link index, per probe key
    public static final int[] searchOffsetsTable = new int[] {
	-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0,
	-1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0,
	0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, -1, 0, -1, 0,
	-1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0,
	-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0,
	-1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, 0,
	-1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, -1, 1, 0, 0, -1, 1, -1, 0, -1, 1,
    };

    /**
     * Changes nothing for chains already cached in edges, because computeEdges only runs while
     * edges is null.
     */
    public void setSmoothMode(boolean smoothMode) {
	this.smoothMode = smoothMode;
    }

    /**
     * Adds 2 to each dimension for the one-pixel border requested from Bitmap.padRows, then builds
     * the offset tables for that padded stride.
     */
    public BitmapContour(Bitmap bitmap) {
	this.paddedWidth = bitmap.getWidth() + 2; this.paddedHeight = bitmap.getHeight() + 2;
	this.originX = bitmap.getOriginX(); this.originY = bitmap.getOriginY();
	this.grid = (BinaryImage) bitmap.getImage();
	this.pixels = Bitmap.padRows(grid.pixelRows(), 1);
	initTables(paddedWidth);
    }

    /**
     * Same as the Bitmap constructor, but takes packed bytes for width by height pixels; grid
     * stays null.
     */
    public BitmapContour(byte[] packed, float originX, float originY,
			 int width, int height) {
	this.paddedWidth = width + 2; this.paddedHeight = height + 2;
	this.originX = originX; this.originY = originY;
	this.pixels = Bitmap.padBytes(packed, width, height, 1);
	initTables(paddedWidth);
    }

    /**
     * Strips the border and wraps the current pixels, including any bytes the refine methods
     * cleared, as a new Bitmap at the stored origin.
     */
    public Bitmap toBitmap() {
	byte[][] bytes = Bitmap.unpadRows(pixels, paddedWidth, paddedHeight, 1);
	BinaryImage mask = new BinaryImage(paddedWidth - 2, paddedHeight - 2, bytes);
	return new Bitmap(mask, originX, originY);
    }

    /**
     * Covers everything inside the border: columns and rows 1 to the unpadded size.
     */
    public void markBoundary(int maxDepth) {
	int width = paddedWidth - 1 - 1, height = paddedHeight - 1 - 1;
	buildEdgesInRect(1, 1, width, height, maxDepth);
    }

    /**
     * Traces only on the first call, while edges is null, then always runs up to maxDepth
     * refinement passes and replaces the list. The moves buffer keeps margin cells around the
     * rectangle, matching the wPlusC row length used by traceContours.
     */
    public void buildEdgesInRect(int startX, int startY,
				 int width, int height, int maxDepth) {
	int padded = paddedWidth * paddedHeight;
	byte[] moves = new byte[(width - startX + 3) * (height - startY + 3)];
	if (edges == null) {
	    edges = traceContours(pixels, paddedWidth, paddedHeight, moves,
				  startX, startY, width, height, 7);
	}
	edges = refineCurves(edges, pixels, paddedWidth, paddedHeight, maxDepth, true);
    }

    /**
     * Traces the boundaries of the set pixels inside the rectangle from
     * (startX, startY) to (endX, endY) and returns them as a list of
     * MCCCCurveArrays. The moves array marks the boundary cells that
     * were already visited.
     **/
    public DList traceContours(byte[] pix, int width, int height,
			       byte[] moves, int startX, int startY,
			       int endX, int endY, int inflatedD) {
	DList curveList = new DList();
	// Sized to half the padded area and reused by every chain in the scan, since each chain is
	// copied into its own MCCCCurveArray right after tracing.
	chainCodes = new int[width * height / 2];

	// Row length of moves. The scan maps pixel (x, y) to cell (y - startY + 1) * wPlusC + x -
	// startX + 1, the same formula traceSegmentUp uses for minusOffset.
	int wPlusC = endX - startX + 3;

	Logger.log(unscramble("") + startX + unscramble("") + startY
		   + unscramble("") + endX + unscramble("") + endY);

	// Starts one row above, so the first += width lands on row startY, column startX.
	int srcOff = ((startY - 1) * width) + startX;
	int dstOff = 1;

	for (int y = startY; y <= endY; y++) {
	    srcOff += width;
	    dstOff += wPlusC;
	    int inOff = srcOff;
	    int outOff = dstOff;
	    byte inVal = 0;
	    // Seeds the previous-cell flag with the margin cell to the left of startX.
	    byte outVal = moves[(outOff - 1)];
	    for (int x = startX; x <= endX; x++) {
		byte prevIn = inVal;
		byte prevOut = outVal;
		inVal = pix[(inOff++)];
		outVal = moves[(outOff++)];
		// A chain starts where a set pixel follows a clear one (or opens the row) and its cell or
		// the one to its left is still unmarked. traceSegmentUp marks two cells per step along
		// each boundary it follows, so a boundary already followed is not started again from those
		// cells.
		if (((prevIn == 0) || (x == startX))
		    && (inVal == 1)
		    && ((outVal == 0) || (prevOut == 0))) {
		    int k = traceSegmentUp(pix, moves, chainCodes, x, y, startX,
					   startY, endX, endY, wPlusC, width);
		    int Xx, Yy;
		    // traceSegmentUp copies its last code into slot 1. When that code is 5 the start
		    // column is x * 2, otherwise (x - 1) * 2; for pixel (3, 4), Yy is 7 and Xx is 6 or 4.
		    if (chainCodes[1] == 5) {
			Xx = x * 2;
			Yy = y * 2 - 1;
		    } else {
			Xx = (x - 1) * 2;
			Yy = y * 2 - 1;
		    }
		    MCCCCurveArray tA =
			new MCCCCurveArray(chainCodes, Xx, Yy, k);
		    curveList.add(tA);
		}
	    }
	}
	// Released so the scan buffer is not kept; refineCurves installs its own.
	chainCodes = null;
	return curveList;
    }

    /**
     * Follows the boundary that starts at (x0, y0), writing its chain
     * codes from index 2 on and marking the visited cells in moves.
     * Returns the number of codes; the first two codes repeat the last two.
     **/
    public static int traceSegmentUp(byte[] pix, byte[] moves, int[] code,
				     int x0, int y0, int startX, int startY,
				     int endX, int endY, int wPlusC,
				     int pixWidth) {
	int sX = x0;
	int sY = y0;
	// Heading starts at 6 and codes start at slot 2, so slots 0 and 1 are free to receive the last
	// two codes on closing.
	int d = 6;
	int count = 2;
	// minusOffset is the moves cell of the current pixel and origMinusOffset a second cell beside
	// the boundary, starting one to the left; both are marked after every step.
	int minusOffset = (y0 - startY + 1) * wPlusC + x0 - startX + 1;
	int origMinusOffset = minusOffset - 1;
	int pixOffset = y0 * pixWidth + x0;
	int i = 2;
	moves[minusOffset] = 1;
	moves[origMinusOffset] = 1;
	while (true) {
	    // the chain is closed once it is back at its start heading the same way
	    if (sX == x0 && sY == y0 && d == 6 && count != 2) {
		// count equals i here, so after the decrement code[count - 1] and code[count] are the last
		// two codes written. They are copied to slots 0 and 1, and count - 1, which is the number
		// of codes written from slot 2, is returned.
		count--;
		code[0] = code[count - 1];
		code[1] = code[count];
		return count - 1;
	    }
	    // Each case tests the pixel ahead for the current heading and the diagonal one. At an edge
	    // of the rectangle, the pixel beyond counts as clear, so the walk never leaves [startX,
	    // endX] by [startY, endY].
	    switch (d) {
	    case 0:
		// Heading 0: a set pixel ahead moves one column (code 0), or moves diagonally and switches
		// to heading 6 (code 7) when the pixel below that one is also set; a clear pixel ahead
		// switches in place to heading 2 with code 1.
		if (pix[pixOffset + 1] != 0 && sX < endX) {
		    if (pix[pixOffset + pixWidth + 1] == 0 || sY >= endY) {
			sX++;
			pixOffset++;
			minusOffset++;
			origMinusOffset++;
			code[i++] = 0;
		    } else {
			sX++;
			sY++;
			pixOffset = pixOffset + pixWidth + 1;
			minusOffset = minusOffset + wPlusC + 1;
			d = 6;
			code[i++] = 7;
		    }
		} else {
		    d = 2;
		    origMinusOffset = origMinusOffset - wPlusC + 1;
		    code[i++] = 1;
		}
		break;
	    case 2:
		// Heading 2: a clear pixel above switches in place to heading 4 (code 3); otherwise the
		// walk moves up (code 2), or moves diagonally to the up-right pixel and switches to
		// heading 0 (code 1) when that pixel is set.
		if (pix[pixOffset - pixWidth] == 0 || sY <= startY) {
		    d = 4;
		    origMinusOffset = origMinusOffset - wPlusC - 1;
		    code[i++] = 3;
		} else if (pix[pixOffset - pixWidth + 1] == 0 || sX >= endX) {
		    sY--;
		    pixOffset -= pixWidth;
		    minusOffset -= wPlusC;
		    origMinusOffset -= wPlusC;
		    code[i++] = 2;
		} else {
		    sX++;
		    sY--;
		    pixOffset = pixOffset - pixWidth + 1;
		    minusOffset = minusOffset - wPlusC + 1;
		    d = 0;
		    code[i++] = 1;
		}
		break;
	    case 4:
		// Heading 4 mirrors heading 2: clear left pixel gives code 5 and heading 6, clear up-left
		// pixel gives a plain step left (code 4), otherwise a diagonal step to heading 2 (code 3).
		if (pix[pixOffset - 1] == 0 || sX <= startX) {
		    d = 6;
		    origMinusOffset = origMinusOffset + wPlusC - 1;
		    code[i++] = 5;
		} else if (pix[pixOffset - pixWidth - 1] == 0 || sY <= startY) {
		    sX--;
		    pixOffset--;
		    minusOffset--;
		    origMinusOffset--;
		    code[i++] = 4;
		} else {
		    sX--;
		    sY--;
		    pixOffset = pixOffset - pixWidth - 1;
		    minusOffset = minusOffset - wPlusC - 1;
		    d = 2;
		    code[i++] = 3;
		}
		break;
	    case 6:
		// Heading 6: clear pixel below gives code 7 and heading 0 in place, clear down-left pixel
		// gives a step down (code 6), otherwise a diagonal step to heading 4 (code 5).
		if (pix[pixOffset + pixWidth] == 0 || sY >= endY) {
		    d = 0;
		    origMinusOffset = origMinusOffset + wPlusC + 1;
		    code[i++] = 7;
		} else if (pix[pixOffset + pixWidth - 1] == 0 || sX <= startX) {
		    sY++;
		    pixOffset += pixWidth;
		    minusOffset += wPlusC;
		    origMinusOffset += wPlusC;
		    code[i++] = 6;
		} else {
		    sX--;
		    sY++;
		    pixOffset = pixOffset + pixWidth - 1;
		    minusOffset = minusOffset + wPlusC - 1;
		    d = 4;
		    code[i++] = 5;
		}
		break;
	    default:
		break;
	    }
	    // Both cells are marked even after an in-place turn, where only origMinusOffset moved.
	    moves[minusOffset] = 1;
	    moves[origMinusOffset] = 1;
	    count++;
	}
    }

    /**
     * Follows the boundary that starts at (x0, y0) without range checks,
     * stopping when it returns to its start pixel.
     **/
    public static int traceSegmentDown(byte[] pix, byte[] moves, int[] code,
				       int x0, int y0, int startX, int startY,
				       int endX, int endY, int wPlusC,
				       int pixWidth) {
	// Same layout and return convention as traceSegmentUp, but each heading tries the diagonal
	// pixel first and nothing is checked against the rectangle. The walk therefore needs clear
	// pixels around the traced region, as the one-pixel border provides at the image edge.
	int d = 6;
	int minusOffset = (y0 - startY + 1) * wPlusC + x0 - startX + 1;
	// sideOffset is the moves cell on the clear side of the boundary; it is marked every time it
	// moves, including during in-place turns.
	int sideOffset = minusOffset - 1;
	int pixOffset = y0 * pixWidth + x0;
	int startOffset = pixOffset;
	int i = 2;
	moves[minusOffset] = 1;
	moves[sideOffset] = 1;
	while (true) {
	    // The walk closes on reaching the start pixel again with heading 6 after at least one
	    // code. The last two codes are copied into slots 1 and 0, and i - 2, the number of codes
	    // written from slot 2, is returned.
	    if (pixOffset == startOffset && d == 6 && i != 2) {
		i--;
		code[1] = code[i];
		i--;
		code[0] = code[i];
		return i;
	    }
	    switch (d) {
	    case 0:
		// Heading 0 prefers the down-right pixel (code 7, heading 6), then the pixel ahead (code
		// 0), else switches to heading 2 with code 1; headings 2, 4 and 6 below follow the same
		// pattern rotated.
		if (pix[pixOffset + pixWidth + 1] == 1) {
		    pixOffset = pixOffset + pixWidth + 1;
		    minusOffset = minusOffset + wPlusC + 1;
		    moves[minusOffset] = 1;
		    code[i++] = 7;
		    d = 6;
		} else {
		    sideOffset++;
		    moves[sideOffset] = 1;
		    if (pix[pixOffset + 1] == 1) {
			pixOffset++;
			minusOffset++;
			moves[minusOffset] = 1;
			code[i++] = 0;
			d = 0;
		    } else {
			sideOffset -= wPlusC;
			moves[sideOffset] = 1;
			code[i++] = 1;
			d = 2;
		    }
		}
		break;
	    case 2:
		if (pix[pixOffset - pixWidth + 1] == 1) {
		    pixOffset = pixOffset - pixWidth + 1;
		    minusOffset = minusOffset - wPlusC + 1;
		    moves[minusOffset] = 1;
		    code[i++] = 1;
		    d = 0;
		} else {
		    sideOffset -= wPlusC;
		    moves[sideOffset] = 1;
		    if (pix[pixOffset - pixWidth] == 1) {
			pixOffset -= pixWidth;
			minusOffset -= wPlusC;
			moves[minusOffset] = 1;
			code[i++] = 2;
			d = 2;
		    } else {
			sideOffset--;
			moves[sideOffset] = 1;
			code[i++] = 3;
			d = 4;
		    }
		}
		break;
	    case 4:
		if (pix[pixOffset - pixWidth - 1] == 1) {
		    pixOffset = pixOffset - pixWidth - 1;
		    minusOffset = minusOffset - wPlusC - 1;
		    moves[minusOffset] = 1;
		    code[i++] = 3;
		    d = 2;
		} else {
		    sideOffset--;
		    moves[sideOffset] = 1;
		    if (pix[pixOffset - 1] == 1) {
			pixOffset--;
			minusOffset--;
			moves[minusOffset] = 1;
			code[i++] = 4;
			d = 4;
		    } else {
			sideOffset += wPlusC;
			moves[sideOffset] = 1;
			code[i++] = 5;
			d = 6;
		    }
		}
		break;
	    case 6:
		if (pix[pixOffset + pixWidth - 1] == 1) {
		    pixOffset = pixOffset + pixWidth - 1;
		    minusOffset = minusOffset + wPlusC - 1;
		    moves[minusOffset] = 1;
		    code[i++] = 5;
		    d = 4;
		} else {
		    sideOffset += wPlusC;
		    moves[sideOffset] = 1;
		    if (pix[pixOffset + pixWidth] == 1) {
			pixOffset += pixWidth;
			minusOffset += wPlusC;
			moves[minusOffset] = 1;
			code[i++] = 6;
			d = 6;
		    } else {
			sideOffset++;
			moves[sideOffset] = 1;
			code[i++] = 7;
			d = 0;
		    }
		}
		break;
	    default:
		break;
	    }
	}
    }

    public static int traceSegmentStub(byte[] pix, byte[] moves, int[] code,
				       int x0, int y0, int startX, int startY,
				       int endX, int endY, int wPlusC,
				       int pixWidth) {
	throw new RuntimeException(unscramble(""));
    }

    public DList refineCurves(DList edges, byte[] pix, int width,
			      int height, int colorD, boolean useCurve) {
	// Works on a clone, so the caller's list object itself is left as it was. Curves that may
	// still change move to extractedList for the next pass, and the rest are final.
	DList extractedList = (DList) edges.clone();
	DList outputEdges = new DList();
	// One-slot holder that lets refineCurveArray hand back a replacement curve.
	MCCCCurveArray[] singleArrayHolder = new MCCCCurveArray[1];
	int pass = 1;
	boolean executed = true;
	scratchCurve = new MCCCCurveArray(50000);
	chainCodes = scratchCurve.directions;
	while (executed) {
	    // colorD caps the number of passes; with colorD 0 no pass runs, and the cloned list goes
	    // to mergeExcluding unrefined.
	    if (pass > colorD) break;
	    executed = false;
	    DList tEdges = extractedList;
	    extractedList = new DList();
	    Enumeration elements = tEdges.elements();
	    while (elements.hasMoreElements()) {
		singleArrayHolder[0] = (MCCCCurveArray) elements.nextElement();
		boolean possiblyModified =
		    refineCurveArray(singleArrayHolder, pix, width, useCurve);
		MCCCCurveArray modified = singleArrayHolder[0];
		if (possiblyModified) {
		    executed = true;
		    extractedList.add(modified);
		} else {
		    outputEdges.add(modified);
		}
	    }
	    pass++;
	    // From the second pass on, refineCurveArray may write into a curve's own array instead of
	    // allocating a new one.
	    useCurve = true;
	}
	// Curves still reported as changing after the last pass are combined with the finished ones by
	// PdaUtils.mergeExcluding.
	outputEdges = PdaUtils.mergeExcluding(extractedList, outputEdges);
	// Scratch state is released so the next refinement allocates afresh.
	scratchCurve = null;
	chainCodes = null;
	return outputEdges;
    }

    /**
     * Handles closed chains of seven or eight codes by matching codes 2 to 6 against fixed shapes.
     * Some shapes are left alone and return false; the others have one or three pixels cleared and
     * are rebuilt by prepareCurve, returning true so another pass runs. A doubled point (x, y)
     * lies on pixel column x / 2, row (y + 1) / 2: for x = 6, y = 9 the first clearing shape
     * clears column 4, row 5.
     */
    public boolean tryStraighten(MCCCCurveArray mccc, byte[] pix, int width, boolean useCurve) {
	int x = mccc.offsetX;
	int y = mccc.offsetY;
	int[] directions = mccc.directions;
	if (directions[2] == 7 && directions[6] == 3) {
	    return false;
	}
	if (directions[2] == 5 && directions[5] == 1) {
	    return false;
	}
	if (directions[2] == 6 && directions[3] == 6) {
	    return false;
	}
	if (directions[2] == 7 && directions[3] == 0) {
	    return false;
	}
	if (directions[2] == 7 && directions[6] == 2) {
	    int col = (x + 2) / 2;
	    pix[(y + 1) / 2 * width + col] = 0;
	    prepareCurve(mccc, x, y, 1, useCurve);
	    return true;
	}
	if (directions[2] == 5 && directions[5] == 0) {
	    int col = x / 2;
	    pix[(y + 3) / 2 * width + col] = 0;
	    prepareCurve(mccc, x, y, 2, useCurve);
	    return true;
	}
	if (directions[2] == 6 && directions[4] == 1) {
	    int col = x / 2;
	    pix[(y + 1) / 2 * width + col] = 0;
	    prepareCurve(mccc, x + 2, y, 2, useCurve);
	    return true;
	}
	if (directions[2] == 6 && directions[4] == 0 && directions[6] == 2) {
	    int col = x / 2;
	    pix[(y + 3) / 2 * width + col] = 0;
	    int col2 = (x + 2) / 2;
	    pix[(y + 1) / 2 * width + col2] = 0;
	    int col3 = (x + 2) / 2;
	    pix[(y + 3) / 2 * width + col3] = 0;
	    prepareCurve(mccc, x, y, 0, useCurve);
	    return true;
	}
	if (directions[2] == 6 && directions[4] == 0 && directions[6] == 3) {
	    int col = x / 2;
	    pix[(y + 3) / 2 * width + col] = 0;
	    prepareCurve(mccc, x, y, 1, useCurve);
	    return true;
	}
	// Unmatched shapes are logged with their codes and reported unchanged.
	Logger.log(unscramble("") + directions[2] + " " + directions[3] + " "
		   + directions[4] + " " + directions[5] + " " + directions[6]);
	return false;
    }

    /**
     * Copies the first n ints; both arrays must hold at least n.
     */
    public static void copyInts(int[] src, int[] dst, int n) {
	for (int k = 0; k < n; k++)
	    dst[k] = src[k];
    }

    /**
     * Resets a curve to the code pattern of cornerTable0, 1 or 2 anchored at (x, y), with 4 codes
     * for kind 0 and 8 otherwise. With useCurve false, or an array that is too short, a new
     * MCCCCurveArray of that size is filled and returned in place of the one passed.
     */
    public MCCCCurveArray prepareCurve(MCCCCurveArray mccc, int x, int y, int kind, boolean useCurve) {
	int tT;
	if (kind == 0) {
	    tT = 4;
	} else {
	    tT = 8;
	}
	if (!useCurve) {
	    mccc = new MCCCCurveArray(tT);
	} else {
	    if (mccc.directions.length < tT)
		mccc = new MCCCCurveArray(tT);
	}
	mccc.pointCount = tT;
	mccc.offsetX = x;
	mccc.offsetY = y;
	switch (kind) {
	case 0:
	    copyInts(cornerTable0, mccc.directions, 4);
	    return mccc;
	case 1:
	    copyInts(cornerTable1, mccc.directions, 8);
	    return mccc;
	case 2:
	    copyInts(cornerTable2, mccc.directions, 8);
	    return mccc;
	default:
	    return mccc;
	}
    }

    /**
     * Rewrites the chain in localHolder[0] into scratchCurve. It walks the old codes point by
     * point, clears pixels at corners it cuts, and emits the new path with traceTurn from the last
     * emitted point (lastX, lastY). It then closes the path back to its first point, rotates it to
     * start at the extreme point and stores the result back in the holder. Returns true when a
     * corner was cut in a way that calls for another pass.
     */
    public boolean refineCurveArray(MCCCCurveArray[] localHolder, byte[] pix,
				    int width, boolean useCurve) {
	boolean prevRightTurn = false;
	boolean prevDoubleTurn = false;
	boolean curveInList = false;
	int turnRun = 0;
	MCCCCurveArray mccc = localHolder[0];
	int count = mccc.pointCount;
	int lastIndex = count - 1;
	// Closed chains of at most six codes are left as they are; those of seven or eight go to the
	// shape matching in tryStraighten.
	if ((count <= 6) && (!mccc.isOpen())) return false;
	if ((count <= 8) && (!mccc.isOpen())) return tryStraighten(mccc, pix, width, useCurve);
	int[] directions = mccc.directions;
	// Sentinel above any coordinate, so the first emitted point becomes the extreme.
	extremeRow = 100000000;
	int[] start;
	// Closed chains get a per-class opening from traceChain, and open ones get one from
	// startChain; both return the same nine-slot array unpacked below.
	if (!mccc.isOpen()) {
	    extremeCol = 10000000;
	    extremeIndex = -1;
	    this.inverted = false;
	    start = traceChain(mccc, pix, width);
	} else {
	    altExtremeCol = 10000000;
	    altExtremeIndex = -1;
	    this.inverted = true;
	    start = startChain(mccc, pix, width);
	}
	int index = start[0];
	int prevDir = start[1];
	int outCount = start[2];
	int lastX = start[3];
	int lastY = start[4];
	int firstX = start[5];
	int firstY = start[6];
	int clearRow = start[7];
	int pixOff = start[8];
	// Puts the cursor at the point reached after codes 1 to index, where the walk resumes.
	advanceCurve(mccc, index);
	index++;
	while (index <= count) {
	    int x;
	    int y;
	    int dir;
	    // the last step closes the chain at its start point
	    if (index == count) {
		x = mccc.offsetX;
		y = mccc.offsetY;
		dir = directions[0];
	    } else {
		dir = directions[index];
		x = cursorX + stepXTable[dir];
		y = cursorY + stepYTable[dir];
	    }
	    // pair packs previous and current direction into 0..63; times 4 it indexes turnDx/turnDy,
	    // and with the x parity (which flips on each diagonal step) it forms the probe key. For
	    // prevDir 1, dir 2 and odd x: pair 10, turnIndex 40, probeKey 21, probes from slot 84.
	    int pair = (prevDir << 3) + dir;
	    int turnIndex = pair << 2;
	    int parity = cursorX % 2;
	    int neighbor = (prevDir << 1) + parity;
	    // Moves the pixel cursor with the chain point using the previous direction's step; a
	    // diagonal step moves it on one parity only.
	    pixOff += neighborOffsets[neighbor];
	    int probeKey = (pair << 1) + parity;
	    // rightTurn means dir is one past prevDir in the eight-direction numbering, and doubleTurn
	    // two past; turnRun counts consecutive one-step turns.
	    boolean rightTurn = dir == (prevDir + 1) % 8;
	    boolean doubleTurn = dir == (prevDir + 2) % 8;
	    if (rightTurn) {
		turnRun++;
		// On the second and later one-step turns in a row, an even direction clears the cursor
		// pixel. It emits a segment to a side point at the 4th turn, only when that point is
		// within one unit of the last emitted point and the chain is not at its last code, and
		// again at the 6th.
		if (prevRightTurn) {
		    if (dir % 2 == 0) {
			pix[pixOff] = 0;
			int sideX = cursorX + sideXTable[dir];
			int sideY = cursorY + sideYTable[dir];
			if (turnRun == 4 && index < lastIndex
			    && FloatMath.abs(sideX - lastX) <= 1
			    && FloatMath.abs(sideY - lastY) <= 1) {
			    outCount = traceTurn(lastX, lastY, sideX, sideY, outCount);
			    lastX = sideX;
			    lastY = sideY;
			}
			if (turnRun == 6) {
			    outCount = traceTurn(lastX, lastY, sideX, sideY, outCount);
			    lastX = sideX;
			    lastY = sideY;
			}
		    } else if (turnRun == 4
			       && pix[pixOff + probeOffsets[((prevDir << 4) + (prevDir << 1)) << 2]] == 0) {
			outCount = traceTurn(lastX, lastY, cursorX, cursorY, outCount);
			lastX = cursorX;
			lastY = cursorY;
		    }
		}
	    } else {
		boolean blocked = false;
		boolean merged = false;
		turnRun = 0;
		// Any clear pixel among this key's probes means the corner must be kept.
		for (int probe = probeKey << 2; !blocked && probeOffsets[probe] != -10101010; probe++) {
		    if (pix[pixOff + probeOffsets[probe]] == 0)
			blocked = true;
		}
		// Two equal odd steps with a clear side pixel can merge with the next two codes when those
		// both turn two past dir. The run is replaced by a segment to the pair's first turn point,
		// the cursor pixel is cleared, and the two look-ahead codes are consumed.
		if (!blocked && prevDir == dir && !prevRightTurn && prevDir % 2 != 0
		    && pix[pixOff + pairOffsets[neighbor]] == 0) {
		    // Look-ahead wraps with % count, so near the end of the chain it reads the chain's
		    // first codes.
		    int nextIndex = (index + 1) % count;
		    int nextDir = directions[nextIndex];
		    int nextX = x + stepXTable[nextDir];
		    int nextY = y + stepYTable[nextDir];
		    int afterDir = directions[(nextIndex + 1) % count];
		    int afterX = nextX + stepXTable[afterDir];
		    int afterY = nextY + stepYTable[afterDir];
		    if (nextDir != (dir + 2) % 8) {
			blocked = true;
		    } else if (afterDir != nextDir) {
			blocked = true;
		    } else {
			merged = true;
			curveInList = true;
			int turnX = cursorX + turnDx[turnIndex];
			int turnY = cursorY + turnDy[turnIndex];
			outCount = traceTurn(lastX, lastY, turnX, turnY, outCount);
			pix[pixOff] = 0;
			lastX = turnX;
			lastY = turnY;
			index += 2;
			x = afterX;
			y = afterY;
			dir = afterDir;
		    }
		}
		// A kept corner is emitted as a segment ending at the cursor.
		if (blocked) {
		    outCount = traceTurn(lastX, lastY, cursorX, cursorY, outCount);
		    lastX = cursorX;
		    lastY = cursorY;
		} else if (!merged) {
		    // Two two-step turns in a row emit nothing here; the next segment then starts from the
		    // cursor.
		    if (doubleTurn && prevDoubleTurn) {
			lastX = cursorX;
			lastY = cursorY;
		    } else {
			// Otherwise the turn points listed for this pair are emitted in order, and a pair
			// whose first slot is the sentinel emits none. Unless the step was a two-step turn,
			// the cursor pixel is cleared and the chain is flagged for another pass.
			for (int turn = turnIndex; turnDx[turn] != -10101010; turn++) {
			    int turnX = cursorX + turnDx[turn];
			    int turnY = cursorY + turnDy[turn];
			    outCount = traceTurn(lastX, lastY, turnX, turnY, outCount);
			    lastX = turnX;
			    lastY = turnY;
			}
			if (!doubleTurn) {
			    curveInList = true;
			    pix[pixOff] = 0;
			}
		    }
		}
	    }
	    prevRightTurn = rightTurn;
	    prevDoubleTurn = doubleTurn;
	    cursorX = x;
	    cursorY = y;
	    prevDir = dir;
	    index++;
	}

	// The gap from the last emitted point back to the first decides the closing path. A closed
	// chain ending in fewer than two one-step turns, with gap (±3, ±1), (±1, ±3) or (2, -4),
	// closes through the point one step before its start. An open chain with gap (1, -3) closes
	// through the point two units above the last one; any other gap is one traceTurn.
	int dx = firstX - lastX;
	int dy = firstY - lastY;
	if (turnRun < 2 && !inverted
	    && (FloatMath.abs(dx) == 3 && FloatMath.abs(dy) == 1
		|| FloatMath.abs(dx) == 1 && FloatMath.abs(dy) == 3
		|| dx == 2 && dy == -4)) {
	    int startDir = directions[0];
	    int backX = mccc.offsetX - stepXTable[startDir];
	    int backY = mccc.offsetY - stepYTable[startDir];
	    outCount = traceTurn(backX, backY, firstX, firstY,
				 traceTurn(lastX, lastY, backX, backY, outCount));
	} else if (inverted && dx == 1 && dy == -3) {
	    int midX = lastX;
	    int midY = lastY - 2;
	    outCount = traceTurn(midX, midY, firstX, firstY,
				 traceTurn(lastX, lastY, midX, midY, outCount));
	} else {
	    // For a closed chain with gap (2, -2), the first point is moved two units left before the
	    // single closing segment.
	    if (!inverted && firstX - lastX == 2 && lastY - firstY == 2) {
		firstX -= 2;
	    }
	    outCount = traceTurn(lastX, lastY, firstX, firstY, outCount);
	}
	// outCount is the next free slot, so the codes sit at 1..newCount; the last one is copied to
	// slot 0, as the trace methods do.
	int newCount = outCount - 1;
	chainCodes[0] = chainCodes[newCount];
	// Start pixel of the old chain, using the same mapping as tryStraighten; the pixel clearRow
	// rows away from it is cleared unless clearRow is -10.
	int rowOff = (mccc.offsetY + 1) / 2 * width + mccc.offsetX / 2;
	if (clearRow != -10) {
	    pix[rowOff + clearRow * width] = 0;
	}
	// The extreme index and column come from the fields that match the chain kind.
	int rotation;
	int startX;
	if (inverted) {
	    rotation = altExtremeIndex;
	    startX = altExtremeCol;
	} else {
	    rotation = extremeIndex;
	    startX = extremeCol;
	}
	MCCCCurveArray result;
	// A new result gets 10 spare slots; later passes reuse the input when its array is long
	// enough.
	if (!useCurve) {
	    result = new MCCCCurveArray(newCount + 10);
	} else if (mccc.directions.length < newCount) {
	    result = new MCCCCurveArray(newCount + 10);
	} else {
	    result = mccc;
	}
	// With rotation 0 the codes are copied in order and the offsets are left alone.
	if (rotation == 0) {
	    MCCCCurveArray.copyCodes(scratchCurve, result, 0, 0, newCount - 1);
	    result.pointCount = newCount;
	    localHolder[0] = result;
	    return curveInList;
	}
	// rotate the codes so that the chain starts at its topmost point
	MCCCCurveArray.copyCodes(scratchCurve, result, rotation, 0, newCount - 1);
	MCCCCurveArray.copyCodes(scratchCurve, result, 0, newCount - rotation, rotation - 1);
	// The rotated chain begins at the extreme point, so its offsets become that point.
	result.offsetX = startX;
	result.offsetY = extremeRow;
	result.pointCount = newCount;
	localHolder[0] = result;
	return curveInList;
    }

    /**
     * Writes the opening of a closed chain into chainCodes from a per-class template.
     * classifyCurve picks the class, the class's row of traceXTable and traceYTable lists points
     * relative to the start (x, y), and each step between consecutive points becomes one code
     * through directionDiagTable. For class 4 the points run (x, y), (x - 1, y + 1), (x, y + 2),
     * (x + 1, y + 3), (x + 2, y + 4), giving codes 5, 7, 7, 7 in slots 1 to 4 and an output count
     * of 5.
     */
    public int[] traceChain(MCCCCurveArray mccc, byte[] pix, int width) {
	int cls = classifyCurve(mccc, pix, width);
	int startIndex = startIndexTable[cls];
	int startCount = startCountTable[cls];
	int trace = cls << 3;
	int enter = enterXTable[cls];
	int clearRow = enterYTable[cls];
	this.lastClass = cls;
	int x = mccc.offsetX;
	int y = mccc.offsetY;
	// Start pixel: column x / 2, row (y + 1) / 2.
	int pixOff = ((y + 1) / 2) * width + x / 2;
	// Clears the start pixel or its right neighbour, as enterXTable says.
	if (enter == 0) pix[pixOff] = 0;
	if (enter == 1) pix[(pixOff + 1)] = 0;
	int probeOff = pixOff + bufferOffset[cls];
	int[] directions = mccc.directions;
	int firstX = x + traceXTable[trace];
	int firstY = y + traceYTable[trace];
	trace++;
	scratchCurve.offsetX = firstX;
	scratchCurve.offsetY = firstY;
	int lastX = firstX;
	int lastY = firstY;
	int j = 1;
	while (traceXTable[trace] != -10) {
	    int nextX = x + traceXTable[trace];
	    int nextY = y + traceYTable[trace];
	    trace++;
	    // The step between template points, at most two units each way, is looked up at ((dx + 2)
	    // << 3) + dy + 2; for (-1, 1) that is slot 11, code 5.
	    byte code = directionDiagTable[((nextX - lastX + 2) << 3) + (nextY - lastY + 2)];
	    lastX = nextX;
	    lastY = nextY;
	    chainCodes[j] = code;
	    // Keeps the topmost opening point, leftmost on ties, as the rotation target.
	    if ((nextY < extremeRow) || ((nextY == extremeRow) && (nextX < extremeCol))) {
		extremeRow = nextY;
		extremeCol = nextX;
		extremeIndex = j;
	    }
	    j++;
	}
	// Slots in order: start index, its direction, next output slot, last point, first point, clear
	// row, pixel-cursor offset.
	return new int[] {
	    startIndex, directions[startIndex], startCount + 1, lastX, lastY,
	    firstX, firstY, clearRow, probeOff,
	};
    }

    /**
     * Picks one of the start classes 1 to 12 and 14 to 16 from codes 0, 2, 3, 4 and the last code,
     * and from set pixels below the start; traceChain indexes all its per-class tables with the
     * result. For example, codes 2 and 3 of 7 and 0 give class 5, and code 0 of 3 with code 2 of 6
     * gives class 1.
     */
    public int classifyCurve(MCCCCurveArray mccc, byte[] pix, int width) {
	int[] directions = mccc.directions;
	int d2 = directions[2];
	int d3 = directions[3];
	int d4 = directions[4];
	int d0 = directions[0];
	int dLast = directions[(mccc.pointCount - 1)];
	if (d2 == 7) {
	    if (d3 == 0)
		return 5;
	    if (d4 == 7)
		return 4;
	    return 12;
	}
	if (d0 == 3) {
	    if (d2 == 6)
		return 1;
	    if (dLast == 3) {
		// The row under the start pixel decides between classes 2 and 14.
		if (pix[width * (mccc.offsetY + 3) / 2 + mccc.offsetX / 2] == 1) {
		    return 2;
		}
		return 14;
	    }
	    if (d3 == 4) {
		return 11;
	    }
	    return 3;
	}
	if (d2 == 5) {
	    int row = (mccc.offsetY + 3) / 2;
	    int col = mccc.offsetX / 2;
	    // Reads the two pixels under the start and its right neighbour, and the pixel two rows
	    // down and one column left.
	    byte byte1 = pix[(row * width + col)];
	    byte byte2 = pix[(row * width + col + 1)];
	    byte byte3 = pix[((row + 1) * width + col - 1)];
	    if ((byte1 == 1) && (byte2 == 1)) {
		if (byte3 == 1)
		    return 8;
		return 15;
	    }
	    if (byte1 == 0)
		return 9;
	    return 10;
	}
	// Remaining chains test the pixel under and to the right of the start, then the one two rows
	// down, to choose among classes 16, 6 and 7.
	if (pix[(mccc.offsetY + 3) / 2 * width + mccc.offsetX / 2 + 1] == 1) {
	    if ((pix[(mccc.offsetY + 5) / 2 * width + mccc.offsetX / 2] == 0) && (d3 == 5))
		return 16;
	    return 6;
	}
	return 7;
    }

    /**
     * Opens an open chain. Odd classes from classifyStart begin two units above the start, with
     * one code 7 already written toward (x + 1, y - 1), and mark the pixel row above for clearing.
     * Even classes begin at the start itself with nothing written, so the output count is 1 and
     * slot 1 is overwritten later. In both cases the first point is the initial extreme, at index
     * 0.
     */
    public int[] startChain(MCCCCurveArray mccc, byte[] pix, int width) {
	int x = mccc.offsetX;
	int y = mccc.offsetY;
	int cls = classifyStart(mccc, pix, width);
	int startDir = 7;
	int startIndex = 1;
	// The pixel cursor starts one row above the one traceChain uses.
	int pixOff = ((y - 1) / 2) * width + x / 2;
	lastClass = cls;
	int firstX;
	int firstY;
	int lastX;
	int lastY;
	int count;
	int clearRow;
	if (cls % 2 != 0) {
	    firstX = x;
	    firstY = y - 2;
	    scratchCurve.offsetX = firstX;
	    scratchCurve.offsetY = firstY;
	    lastX = x + 1;
	    lastY = y - 1;
	    count = 2;
	    chainCodes[1] = 7;
	    clearRow = -1;
	    extremeRow = y - 2;
	    altExtremeCol = x;
	    altExtremeIndex = 0;
	} else {
	    firstX = x;
	    firstY = y;
	    scratchCurve.offsetX = firstX;
	    scratchCurve.offsetY = firstY;
	    lastX = x;
	    lastY = y;
	    count = 1;
	    chainCodes[1] = 7;
	    clearRow = -10;
	    extremeRow = y;
	    altExtremeCol = x;
	    altExtremeIndex = 0;
	}
	return new int[] {
	    startIndex, startDir, count, lastX, lastY, firstX, firstY, clearRow, pixOff,
	};
    }

    /**
     * Returns 1 or 2 when code 0 is 0, else 3 or 4. The lower class is chosen when the pixel above
     * the start row and the pixel right of the start are set, and for 3 also the pixel to its
     * left.
     */
    public int classifyStart(MCCCCurveArray paramMCCCCurveArray, byte[] paramArrayOfByte, int paramInt)
    {
	int[] arrayOfInt = paramMCCCCurveArray.directions;
	int i = paramMCCCCurveArray.offsetX;
	int j = paramMCCCCurveArray.offsetY;
	if (arrayOfInt[0] == 0) {
	    if ((paramArrayOfByte[((j - 3) / 2 * paramInt + i / 2)] == 1) &&
		(paramArrayOfByte[((j - 1) / 2 * paramInt + i / 2 + 1)] == 1))
	    {
		return 1;
	    }
	    return 2;
	}
	if ((paramArrayOfByte[((j - 3) / 2 * paramInt + i / 2)] == 1) &&
	    (paramArrayOfByte[((j - 1) / 2 * paramInt + i / 2 + 1)] == 1) &&
	    (paramArrayOfByte[((j - 1) / 2 * paramInt + i / 2 - 1)] == 1))
	{
	    return 3;
	}
	return 4;
    }

    /**
     * Emits the two codes from, mid and to, and returns the next free slot. Both points may become
     * the extreme, to first and then mid. In closed mode each replaces it only if strictly higher
     * or further left on the same row; in open mode a point on the extreme row replaces it only
     * when its column equals altExtremeCol.
     */
    public int appendCodes(int fromX, int fromY, int midX, int midY, int toX, int toY, int outIndex)
    {
	chainCodes[(outIndex++)] = directionDiagTable[((midX - fromX + 2) << 3) + (midY - fromY + 2)];
	chainCodes[(outIndex++)] = directionDiagTable[((toX - midX + 2) << 3) + (toY - midY + 2)];
	if (inverted)
	{
	    if ((toY < extremeRow) || ((toY == extremeRow) && (toX == altExtremeCol))) {
		extremeRow = toY;
		altExtremeCol = toX;
		altExtremeIndex = (outIndex - 1);
	    }
	    if ((midY >= extremeRow) && ((midY != extremeRow) || (midX != altExtremeCol))) {
		return outIndex;
	    }
	    extremeRow = midY;
	    altExtremeCol = midX;
	    altExtremeIndex = (outIndex - 2);
	    return outIndex;
	}
	if ((toY < extremeRow) || ((toY == extremeRow) && (toX < extremeCol))) {
	    extremeRow = toY;
	    extremeCol = toX;
	    extremeIndex = (outIndex - 1);
	}
	if ((midY < extremeRow) || ((midY == extremeRow) && (midX < extremeCol))) {
	    extremeRow = midY;
	    extremeCol = midX;
	    extremeIndex = (outIndex - 2);
	}
	return outIndex;
    }

    /**
     * Emits codes for a segment between two doubled points up to four units apart each way, as
     * transitionTable lists for the offset and fromX parity. Kind 0 emits nothing, kind 1 one
     * code, kind 2 two codes through a listed midpoint, and kind 3 splits at a listed midpoint and
     * recurses on both halves. For (2, 0) from an even x the entry is kind 1 with code 0; from an
     * odd x it is kind 2 through (fromX + 1, fromY + 1), emitting 7 then 1.
     */
    public int traceTurn(int fromX, int fromY, int toX, int toY, int outIndex)
    {
	int dx = toX - fromX;
	int dy = toY - fromY;
	// k = ((((dx + 4) * 9 + dy + 4) * 2 + parity) * 4); (0, 0) from an even x gives slot 320,
	// whose kind is 0.
	int k = ((((dx + 4) * 9 + (dy + 4)) << 1) + fromX % 2) << 2;
	switch (transitionTable[k]) {
	case 0:
	    break;
	case 1:
	    chainCodes[(outIndex++)] = directionDiagTable[((dx + 2) << 3) + (dy + 2)];
	    if (drawEnabled)
		drawSegment(fromX, fromY, toX, toY, TokenDisplay.colorRed);
	    break;
	case 2:
	    outIndex = appendCodes(fromX, fromY, fromX + transitionTable[(k + 1)], fromY + transitionTable[(k + 2)], toX, toY, outIndex);
	    break;
	case 3: {
	    int midX = fromX + transitionTable[(k + 1)];
	    int midY = fromY + transitionTable[(k + 2)];
	    outIndex = traceTurn(midX, midY, toX, toY, traceTurn(fromX, fromY, midX, midY, outIndex));
	    break;
	}
	default:
	    // Any other kind, such as the -10 markers, is logged and emits nothing.
	    Logger.log(unscramble("") + k + unscramble("") + transitionTable[k]);
	}

	// In open-chain mode the end point wins when it is higher, or on the same row and further
	// right; the index is that of the last code emitted.
	if (inverted)
	{
	    if ((toY >= extremeRow) && ((toY != extremeRow) || (toX <= altExtremeCol))) {
		return outIndex;
	    }
	    extremeRow = toY;
	    altExtremeCol = toX;
	    altExtremeIndex = (outIndex - 1);
	    return outIndex;
	}
	if ((toY < extremeRow) || ((toY == extremeRow) && (toX < extremeCol))) {
	    extremeRow = toY;
	    extremeCol = toX;
	    extremeIndex = (outIndex - 1);
	}
	return outIndex;
    }

    /**
     * Sums codes 1 to steps onto the offset; slot 0 is skipped because it repeats the chain's last
     * code.
     */
    public void advanceCurve(MCCCCurveArray mccc, int steps) {
	int[] directions = mccc.directions;
	int x = mccc.offsetX;
	int y = mccc.offsetY;
	for (int j = 1; j <= steps; j++) {
	    x += stepXTable[directions[j]];
	    y += stepYTable[directions[j]];
	}
	cursorX = x;
	cursorY = y;
    }

    /**
     * Halves doubled coordinates and removes the one-pixel border before drawing in image units.
     */
    public void drawSegment(int paramInt1, int paramInt2, int paramInt3, int paramInt4, long paramLong)
    {
	TokenDisplay.drawLineSegment(paramInt1 / 2.0F - 1.0F, paramInt2 / 2.0F - 1.0F,
				     paramInt3 / 2.0F - 1.0F, paramInt4 / 2.0F - 1.0F, paramLong);
    }

    /**
     * Fills every stride-dependent table for row length i and must be rerun if the stride changes;
     * initCorners rewrites static arrays shared by all instances.
     */
    public void initTables(int i) {
	initTurns(i);
	initPairs(i);
	initProbe(i);
	initNeighbors(i);
	initBufferOffsets(i);
	initCorners();
    }

    /**
     * Axis steps move the pixel cursor on both parities, while diagonal steps move it on one
     * parity only. For example, direction 1 moves by -i + 1 from an even x and not at all from an
     * odd x.
     */
    public void initNeighbors(int i) {
	neighborOffsets[0] = 1;
	neighborOffsets[1] = 1;
	neighborOffsets[2] = -i + 1;
	neighborOffsets[3] = 0;
	neighborOffsets[4] = -i;
	neighborOffsets[5] = -i;
	neighborOffsets[6] = 0;
	neighborOffsets[7] = -i - 1;
	neighborOffsets[8] = -1;
	neighborOffsets[9] = -1;
	neighborOffsets[10] = i - 1;
	neighborOffsets[11] = 0;
	neighborOffsets[12] = i;
	neighborOffsets[13] = i;
	neighborOffsets[14] = 0;
	neighborOffsets[15] = i + 1;
    }

    /**
     * Entries sit at key * 4 with key = (prevDir * 8 + dir) * 2 + parity, and all other slots stay
     * -10101010, so an unlisted key probes nothing. Slots 0 and 4 (straight on in direction 0,
     * either parity) test the pixel above, -paramInt.
     */
    public void initProbe(int paramInt) {
	for (int k = 0; k < 512; k++)
	    probeOffsets[k] = -10101010;
	probeOffsets[0] = -paramInt;
	probeOffsets[4] = -paramInt;

	probeOffsets[56] = -paramInt;  probeOffsets[57] = 1;
	probeOffsets[60] = -paramInt;  probeOffsets[61] = 1;
	probeOffsets[64] = -1; probeOffsets[65] = -paramInt;
	probeOffsets[68] = -1; probeOffsets[69] = -paramInt;
	probeOffsets[72] = -1; probeOffsets[76] = -paramInt;
	probeOffsets[88] = 0;  probeOffsets[92] = 0;

	probeOffsets[120] = -1; probeOffsets[121] = -paramInt;
	probeOffsets[122] = 1;
	probeOffsets[124] = -1; probeOffsets[125] = -paramInt;
	probeOffsets[126] = 1;
	probeOffsets[136] = -1; probeOffsets[137] = -paramInt;
	probeOffsets[140] = -1; probeOffsets[141] = -paramInt;
	probeOffsets[144] = -1; probeOffsets[148] = -1;

	probeOffsets[200] = paramInt;  probeOffsets[201] = -1;
	probeOffsets[202] = -paramInt;
	probeOffsets[204] = paramInt;  probeOffsets[205] = -1;
	probeOffsets[206] = -paramInt;
	probeOffsets[208] = paramInt;  probeOffsets[212] = paramInt;
	probeOffsets[209] = -1;  probeOffsets[213] = -1;
	probeOffsets[216] = -1;  probeOffsets[220] = paramInt;
	probeOffsets[232] = 0;  probeOffsets[236] = 0;

	probeOffsets[280] = paramInt;  probeOffsets[281] = -1;
	probeOffsets[284] = paramInt;  probeOffsets[285] = -1;
	probeOffsets[288] = paramInt;  probeOffsets[292] = paramInt;


	probeOffsets[344] = 1;  probeOffsets[345] = paramInt;
	probeOffsets[346] = -1;
	probeOffsets[348] = 1;  probeOffsets[349] = paramInt;
	probeOffsets[350] = -1;
	probeOffsets[352] = 1;  probeOffsets[353] = paramInt;
	probeOffsets[356] = 1;  probeOffsets[357] = paramInt;
	probeOffsets[360] = 1;  probeOffsets[364] = paramInt;
	probeOffsets[376] = 0;  probeOffsets[380] = 0;

	probeOffsets[424] = 1;  probeOffsets[425] = paramInt;
	probeOffsets[428] = 1;  probeOffsets[429] = paramInt;
	probeOffsets[432] = 1;  probeOffsets[436] = 1;

	probeOffsets[456] = 0;  probeOffsets[460] = 0;

	probeOffsets[488] = -paramInt;  probeOffsets[489] = 1;
	probeOffsets[490] = paramInt;
	probeOffsets[492] = -paramInt;  probeOffsets[493] = 1;
	probeOffsets[494] = paramInt;
	probeOffsets[496] = -paramInt;  probeOffsets[497] = 1;
	probeOffsets[500] = -paramInt;  probeOffsets[501] = 1;
	probeOffsets[504] = 1;  probeOffsets[508] = -paramInt;

    }

    /**
     * Only odd directions get an entry (slots 2, 3, 6, 7, 10, 11, 14, 15), matching the prevDir %
     * 2 != 0 test in the refine loops.
     */
    public void initPairs(int paramInt) {
	for (int k = 0; k < 16; k++)
	    pairOffsets[k] = -10101010;
	pairOffsets[2] = -paramInt;  pairOffsets[3] = -1;
	pairOffsets[6] = paramInt; pairOffsets[7] = -1;
	pairOffsets[10] = paramInt;  pairOffsets[11] = 1;
	pairOffsets[14] = -paramInt;  pairOffsets[15] = 1;
    }

    /**
     * Runs start at pair * 4 and end at the first -10101010; pair 0, straight on in direction 0,
     * has the single turn point (0, -2) from the cursor.
     */
    public void initTurns(int width) {
	for (int k = 0; k < 256; k++) {
	    turnDx[k] = -10101010;
	    turnDy[k] = -10101010;
	} 
	turnDx[0] = 0;  turnDy[0] = -2;
	turnDx[28] = 0;  turnDy[28] = -2;
	turnDx[29] = 1;  turnDy[29] = -1;

	turnDx[32] = -1;  turnDy[32] = -1;
	turnDx[33] = 0;  turnDy[33] = -2;
	turnDx[36] = -1;  turnDy[36] = -1;

	turnDx[44] = -1;  turnDy[44] = 1;
	turnDx[45] = 0;  turnDy[45] = 0;
	turnDx[46] = -1;  turnDy[46] = -1;

	turnDx[60] = -1;  turnDy[60] = -1;
	turnDx[61] = 0;  turnDy[61] = -2;
	turnDx[62] = 1;  turnDy[62] = -1;

	turnDx[68] = -2;  turnDy[68] = 0;
	turnDx[69] = -1;  turnDy[69] = -1;
	turnDx[72] = -2;  turnDy[72] = 0;

	turnDx[100] = -1;  turnDy[100] = 1;
	turnDx[101] = -2;  turnDy[101] = 0;
	turnDx[102] = -1;  turnDy[102] = -1;

	turnDx[104] = -1;  turnDy[104] = 1;
	turnDx[105] = -2;  turnDy[105] = 0;
	turnDx[108] = -1;  turnDy[108] = 1;

	turnDx[116] = 1;  turnDy[116] = 1;
	turnDx[117] = 0;  turnDy[117] = 0;
	turnDx[118] = -1;  turnDy[118] = 1;

	turnDx[140] = 0;  turnDy[140] = 2;
	turnDx[141] = -1;  turnDy[141] = 1;
	turnDx[144] = 0;  turnDy[144] = 2;

	turnDx[172] = 1;  turnDy[172] = 1;
	turnDx[173] = 0;  turnDy[173] = 2;
	turnDx[174] = -1;  turnDy[174] = 1;

	turnDx[176] = 1;  turnDy[176] = 1;
	turnDx[177] = 0;  turnDy[177] = 2;
	turnDx[180] = 1;  turnDy[180] = 1;

	turnDx[188] = 1;  turnDy[188] = -1;
	turnDx[189] = 0;  turnDy[189] = 0;
	turnDx[190] = 1;  turnDy[190] = 1;

	turnDx[212] = 2;  turnDy[212] = 0;
	turnDx[213] = 1;  turnDy[213] = 1;
	turnDx[216] = 2;  turnDy[216] = 0;

	turnDx[228] = -1;  turnDy[228] = -1;
	turnDx[229] = 0;  turnDy[229] = 0;
	turnDx[230] = 1;  turnDy[230] = -1;

	turnDx[244] = 1;  turnDy[244] = -1;
	turnDx[245] = 2;  turnDy[245] = 0;
	turnDx[246] = 1;  turnDy[246] = 1;
	turnDx[248] = 1;  turnDy[248] = -1;
	turnDx[249] = 2;  turnDy[249] = 0;
	turnDx[252] = 1;  turnDy[252] = -1;
    }

    /**
     * Only start classes 4, 5, 9, 12 and 14 move the pixel cursor off the start pixel; slot 0
     * keeps its default of 0.
     */
    public void initBufferOffsets(int i) {
	for (int k = 1; k <= 16; k++)
	    bufferOffset[k] = 0;
	bufferOffset[4] = i + 1; bufferOffset[5] = 1; bufferOffset[9] = i - 1;
	bufferOffset[12] = i + 1; bufferOffset[14] = i - 1;
    }

    public void initCorners() {
	for (int k = 0; k < 128; k++) {
	    dirLinks[k] = -10101010;
	    rowLinks[k] = -10101010;
	    colLinks[k] = -10101010;
	} 
	dirLinks[0] = -1;  rowLinks[0] = 0;  colLinks[0] = 1;
	dirLinks[2] = -1;  rowLinks[2] = 0;  colLinks[2] = 1;
	dirLinks[14] = -1;  rowLinks[14] = 0;  colLinks[14] = 2;

	dirLinks[18] = -1;  rowLinks[18] = 0;  colLinks[18] = 1;
	dirLinks[19] = -1;  rowLinks[19] = 0;  colLinks[19] = 1;
	dirLinks[21] = -1;  rowLinks[21] = 0;  colLinks[21] = 1;
	dirLinks[23] = -1;  rowLinks[23] = 0;  colLinks[23] = 1;
	dirLinks[30] = -1;  rowLinks[30] = 0;  colLinks[30] = 3;
	dirLinks[16] = -1;  rowLinks[16] = 0;  colLinks[16] = 1;

	dirLinks[37] = -1;  rowLinks[37] = 0;  colLinks[37] = 1;
	dirLinks[39] = -1;  rowLinks[39] = 0;  colLinks[39] = 1;
	dirLinks[35] = -1;  rowLinks[35] = 0;  colLinks[35] = 2;

	dirLinks[55] = -1;  rowLinks[55] = 0;  colLinks[55] = 1;
	dirLinks[54] = -1;  rowLinks[54] = 0;  colLinks[54] = 1;
	dirLinks[56] = -1;  rowLinks[56] = 0;  colLinks[56] = 1;
	dirLinks[58] = -1;  rowLinks[58] = 0;  colLinks[58] = 1;
	dirLinks[51] = -1;  rowLinks[51] = 0;  colLinks[51] = 3;
	dirLinks[53] = -1;  rowLinks[53] = 0;  colLinks[53] = 1;

	dirLinks[72] = -1;  rowLinks[72] = 0;  colLinks[72] = 1;
	dirLinks[74] = -1;  rowLinks[74] = 0;  colLinks[74] = 1;
	dirLinks[70] = -1;  rowLinks[70] = 0;  colLinks[70] = 2;

	dirLinks[90] = -1;  rowLinks[90] = 0;  colLinks[90] = 1;
	dirLinks[91] = -1;  rowLinks[91] = 0;  colLinks[91] = 1;
	dirLinks[93] = -1;  rowLinks[93] = 0;  colLinks[93] = 1;
	dirLinks[95] = -1;  rowLinks[95] = 0;  colLinks[95] = 1;
	dirLinks[86] = -1;  rowLinks[86] = 0;  colLinks[86] = 3;
	dirLinks[88] = -1;  rowLinks[88] = 0;  colLinks[88] = 1;

	dirLinks[109] = -1;  rowLinks[109] = 0;  colLinks[109] = 1;
	dirLinks[111] = -1;  rowLinks[111] = 0;  colLinks[111] = 1;
	dirLinks[107] = -1;  rowLinks[107] = 0;  colLinks[107] = 2;

	dirLinks[127] = -1;  rowLinks[127] = 0;  colLinks[127] = 1;
	dirLinks[126] = -1;  rowLinks[126] = 0;  colLinks[126] = 1;
	dirLinks[112] = -1;  rowLinks[112] = 0;  colLinks[112] = 1;
	dirLinks[114] = -1;  rowLinks[114] = 0;  colLinks[114] = 1;
	dirLinks[123] = -1;  rowLinks[123] = 0;  colLinks[123] = 3;
	dirLinks[125] = -1;  rowLinks[125] = 0;  colLinks[125] = 1;
    }

    /**
     * Same as getScaledEdges(false).
     */
    public DList getEdges() {
	return getScaledEdges(false);
    }

    /**
     * Traces on first use, then returns a new list whose elements are built from each stored chain
     * and shifted by the origin less one pixel for the border; addPoint is applied to those new
     * objects. Every stored element must be an EdgeLinkMCCCCurveArray, as computeEdges and
     * buildInteriorEdges produce.
     */
    public DList getScaledEdges(boolean raise) {
	DList result = new DList();
	if (edges == null) computeEdges(raise);
	Enumeration elements = edges.elements();
	for (;elements.hasMoreElements();) {
	    EdgeLinkMCCCCurveArray item = (EdgeLinkMCCCCurveArray)elements.nextElement();
	    EdgeLinkMCCCCurveArray edgeLinks = new EdgeLinkMCCCCurveArray(item); 
	    edgeLinks.addPoint(originX - 1.0F, originY - 1.0F);
	    result.add(edgeLinks);
	}
	return result;
    }

    /**
     * Traces the whole area inside the border without refining. raise selects traceSegmentDown in
     * the checked scan, and smoothMode selects the strict scan, which accepts only raise true.
     */
    public void computeEdges(boolean raise) {
	int i = 1; int j = 1;
	int width = paddedWidth - 1 - 1; int height = paddedHeight - 1 - 1;
	int padded = paddedWidth * paddedHeight;
	byte[] moves = new byte[(width - i + 3) * (height - j + 3)];
	if (smoothMode) {
	    edges = traceContoursStrict(pixels, paddedWidth, paddedHeight,
					moves, i, j, width, height,
					7, raise);
	} else {
	    edges = traceContoursChecked(pixels, paddedWidth, paddedHeight,
					 moves, i, j, width, height,
					 7, raise);
	}
    }

    /**
     * Same coverage as markBoundary, but with edge-link chains and refineEdgeLinks.
     */
    public void markInterior(int maxDepth) {
	int width = paddedWidth - 1 - 1, height = paddedHeight - 1 - 1;
	buildInteriorEdges(1, 1, width, height, maxDepth);
    }

    /**
     * Scans one pixel further in on every side than the given rectangle, with the moves buffer
     * sized for the full one. Refinement runs even when edges already existed.
     */
    public void buildInteriorEdges(int startX, int startY,
				   int width, int height, int maxDepth) {
	int padded = paddedWidth * paddedHeight;
	byte[] moves = new byte[(width - startX + 3) * (height - startY + 3)];
	if (edges == null) {
	    edges = traceContoursSimple(pixels, paddedWidth, paddedHeight,
					moves, startX + 1, startY + 1,
					width - 1, height - 1, 7);
	}
	edges = refineEdgeLinks(edges, pixels, paddedWidth, paddedHeight,
				maxDepth, true);
    }

    /**
     * traceContoursChecked with the range-checked walker traceSegmentUp.
     */
    public DList traceContoursSimple(byte[] pix, int width, int height,
				     byte[] moves, int startX, int startY,
				     int endX, int endY, int inflatedD) {
	return traceContoursChecked(pix, width, height, moves, startX, startY, endX, endY, inflatedD, false);
    }

    /**
     * Same scan as traceContours, but the buffer is three quarters of the padded area and the
     * walker is chosen by contiguousRegions. Each chain becomes an EdgeLinkMCCCCurveArray whose
     * grid indices are computed for stride width - 2.
     */
    public DList traceContoursChecked(byte[] pix, int width, int height,
				      byte[] moves, int startX, int startY,
				      int endX, int endY, int inflatedD, boolean contiguousRegions) {
	DList curveList = new DList();
	chainCodes = new int[3 * (width * height)/4];

	int wPlusC = endX - startX + 3;
	int srcOff = ((startY - 1) * width) + startX;
	int dstOff = 1;

	for (int y = startY; y <= endY; y++) {
	    srcOff += width;
	    dstOff += wPlusC;
	    int inOff = srcOff;
	    int outOff = dstOff;
	    byte inVal = 0;
	    byte outVal =  moves[(outOff - 1)];
	    for (int x = startX; x <= endX; x++) {
		byte oldInVal = inVal;
		byte oldOutVal = outVal;
		inVal = pix[(inOff++)];
		outVal = moves[(outOff++)];
		if (((oldInVal == 0) || (x == startX))
		    && (inVal == 1)
		    && ((outVal == 0) || (oldOutVal == 0))) {
		    int k;
		    // traceSegmentDown has no rectangle checks and relies on clear pixels around the
		    // region, while traceSegmentUp stops at the rectangle edges.
		    if (contiguousRegions) {
			k = traceSegmentDown(pix, moves, chainCodes, x, y,
					     startX, startY, endX, endY, wPlusC,
					     width);
		    } else {
			k = traceSegmentUp(pix, moves, chainCodes, x, y,
					   startX, startY, endX, endY, wPlusC,
					   width);
		    }

		    boolean cIVal7;
		    int Xx, Yy;
		    // cIVal7 records whether the start column was taken as (x - 1) * 2 and is passed on to
		    // computeIndices.
		    if (chainCodes[1] == 5) {
			cIVal7 = false;
			Xx = x * 2; 
			Yy = y * 2 - 1;
		    } else {
			cIVal7 = true;
			Xx = (x - 1) * 2;
			Yy = y * 2 - 1;
		    }

		    EdgeLinkMCCCCurveArray tA =
			new EdgeLinkMCCCCurveArray(chainCodes, Xx, Yy, k);
		    tA.computeIndices(width - 2, 1, cIVal7);
		    curveList.add(tA);
		} 
	    } 
	} 
	chainCodes = null;
	return curveList;
    }

    public DList traceContoursStrict(byte[] pix, int width, int height,
				     byte[] moves, int startX, int startY,
				     int endX, int endY, int inflatedD,
				     boolean contiguousRegions) {
	// Only contiguous-region tracing is accepted; false throws at once.
	if (!contiguousRegions) throw new RuntimeException(unscramble(""));

	DList curveList = new DList();
	chainCodes = new int[3 * (width * height)/4];

	int wPlusC = endX - startX + 3;
	int srcOff = ((startY - 1) * width) + startX;
	int dstOff = 1;

	for (int y = startY; y <= endY; y++) {
	    srcOff += width;
	    dstOff += wPlusC;
	    int inOff = srcOff;
	    int outOff = dstOff;
	    byte inVal = 0;
	    byte outVal =  moves[(outOff - 1)];
	    for (int x = startX; x <= endX; x++) {
		byte oldInVal = inVal;
		byte oldOutVal = outVal;
		inVal = pix[(inOff++)];
		outVal = moves[(outOff++)];
		// bit 2 marks pixels that always start a chain
		if (((((oldInVal == 0) || (x == startX))
		      && (inVal == 1))
		     || ((inVal & 2) != 0))
		    && ((outVal == 0) || (oldOutVal == 0))) {
		    int k;
		    k = traceSegmentStub(pix, moves, chainCodes, x, y,
					 startX, startY, endX, endY, wPlusC,
					 width);

		    boolean cIVal7;
		    int Xx, Yy;
		    if (chainCodes[1] == 5) {
			cIVal7 = false;
			Xx = x * 2; 
			Yy = y * 2 - 1;
		    } else {
			cIVal7 = true;
			Xx = (x - 1) * 2;
			Yy = y * 2 - 1;
		    }

		    EdgeLinkMCCCCurveArray tA =
			new EdgeLinkMCCCCurveArray(chainCodes, Xx, Yy, k);
		    tA.computeIndices(width - 2, 1, cIVal7);
		    curveList.add(tA);
		} 
	    } 
	} 
	chainCodes = null;
	return curveList;
    }

    /**
     * Array version of refineCurves for edge-link chains. Each chain is refined in place in
     * edge[], a chain that reports no change is marked done and skipped in later passes, and the
     * output keeps the input order. Passes stop when none changed or after colorD.
     */
    public DList refineEdgeLinks(DList edges, byte[] pix, int width,
				 int height, int colorD, boolean useCurve) {
	int edgesLen = edges.size();
	EdgeLinkMCCCCurveArray[] edge = new EdgeLinkMCCCCurveArray[edgesLen];
	boolean[] done = new boolean[edgesLen];
	EdgeLinkMCCCCurveArray[] singleArrayHolder = new EdgeLinkMCCCCurveArray[1];
	int pass = 1;
	boolean executed = true;
	int edgesIndex = 0;
	for (Enumeration elements = edges.elements(); elements.hasMoreElements();) {
	    edge[edgesIndex++] = (EdgeLinkMCCCCurveArray) elements.nextElement();
	}
	scratchCurve = new EdgeLinkMCCCCurveArray(50000);
	chainCodes = scratchCurve.directions;
	// Links are written beside the codes through this alias.
	edgeParams = ((EdgeLinkMCCCCurveArray) scratchCurve).indices;
	((EdgeLinkMCCCCurveArray) scratchCurve).stride = width - 2;

	while (executed && pass <= colorD) {
	    executed = false;
	    for (int i = 0; i < edgesLen; i++) {
		if (!done[i]) {
		    singleArrayHolder[0] = edge[i];
		    // A chain returning false is frozen, but the holder may still carry back a refined or
		    // new object, which replaces it below.
		    if (refineEdgeArrays(singleArrayHolder, pix, width, useCurve)) {
			executed = true;
		    } else {
			done[i] = true;
		    }
		    edge[i] = singleArrayHolder[0];
		}
	    }
	    pass++;
	    useCurve = true;
	}
	scratchCurve = null;
	chainCodes = null;
	edgeParams = null;

	DList outputEdges = new DList();
	for (int i = 0; i < edgesLen; i++) {
	    outputEdges.add(edge[i]);
	}
	return outputEdges;
    }

    /**
     * Same walk as refineCurveArray, but each emitted code also gets a link in edgeParams. The
     * link is the grid index nearest to the code's end point among the old chain's indices around
     * linkIndex, with the probe key choosing the search window. After closing, links 0 and 1 are
     * recomputed for the new start point.
     */
    public boolean refineEdgeArrays(EdgeLinkMCCCCurveArray[] localHolder, byte[] pix, int width, boolean useCurve) {
	boolean prevRightTurn = false;
	boolean prevDoubleTurn = false;
	boolean curveInList = false;
	int turnRun = 0;
	int linkIndex = 1;
	// Grid row length without the border, and the stride of the link indices.
	int gridWidth = width - 2;
	EdgeLinkMCCCCurveArray mccc = localHolder[0];
	int count = mccc.pointCount;
	int lastIndex = count - 1;
	if ((count <= 6) && (!mccc.isOpen())) return false;
	if ((count <= 8) && (!mccc.isOpen())) return tryStraighten(mccc, pix, width, useCurve);
	int[] directions = mccc.directions;
	extremeRow = 100000000;
	int[] start;
	if (!mccc.isOpen()) {
	    extremeCol = 10000000;
	    extremeIndex = -1;
	    this.inverted = false;
	    start = traceChain(mccc, pix, width);
	} else {
	    altExtremeCol = 10000000;
	    altExtremeIndex = -1;
	    this.inverted = true;
	    start = startChain(mccc, pix, width);
	}
	int index = start[0];
	int prevDir = start[1];
	int outCount = start[2];
	int lastX = start[3];
	int lastY = start[4];
	int firstX = start[5];
	int firstY = start[6];
	int clearRow = start[7];
	int pixOff = start[8];
	advanceCurve(mccc, index);

	// link the first codes of the new chain to their nearest grid points
	int walkX = firstX;
	int walkY = firstY;
	int link = 1;
	// center = outCount - index - 1, the old-chain index lined up with output slot 1. Under key
	// 127 each of the first three codes searches center - 1 to center + 1, and center then moves
	// on by one.
	int center = 1 + outCount - index - 2;
	while (link <= 3) {
	    int code = chainCodes[link];
	    walkX += stepXTable[code];
	    walkY += stepYTable[code];
	    edgeParams[link] = findClosestPoint(walkX, walkY, mccc.indices, center, gridWidth, center + 3, 127);
	    link++;
	    center++;
	}
	int origFirstX = firstX;
	int origFirstY = firstY;

	index++;
	while (index <= count) {
	    int x;
	    int y;
	    int dir;
	    // the last step closes the chain at its start point
	    if (index == count) {
		x = mccc.offsetX;
		y = mccc.offsetY;
		dir = directions[0];
	    } else {
		dir = directions[index];
		x = cursorX + stepXTable[dir];
		y = cursorY + stepYTable[dir];
	    }
	    // Drawing follows the clip rectangle, tested in pixel units x / 2 and y / 2.
	    if (x / 2 > clipMinX && x / 2 < clipMaxX && y / 2 > clipMinY && y / 2 < clipMaxY) {
		drawEnabled = true;
	    } else {
		drawEnabled = false;
	    }
	    // Links for codes emitted at this point search around the previous code's index in the old
	    // chain.
	    linkIndex = index - 1;
	    int pair = (prevDir << 3) + dir;
	    int turnIndex = pair << 2;
	    int parity = cursorX % 2;
	    int neighbor = (prevDir << 1) + parity;
	    pixOff += neighborOffsets[neighbor];
	    int probeKey = (pair << 1) + parity;
	    boolean rightTurn = dir == (prevDir + 1) % 8;
	    boolean doubleTurn = dir == (prevDir + 2) % 8;
	    if (rightTurn) {
		turnRun++;
		if (prevRightTurn) {
		    if (dir % 2 == 0) {
			pix[pixOff] = 0;
			int sideX = cursorX + sideXTable[dir];
			int sideY = cursorY + sideYTable[dir];
			if (turnRun == 4 && index < lastIndex
			    && FloatMath.abs(sideX - lastX) <= 1
			    && FloatMath.abs(sideY - lastY) <= 1) {
			    outCount = traceTurnWithLinks(lastX, lastY, sideX, sideY, outCount, edgeParams,
							  mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
			    lastX = sideX;
			    lastY = sideY;
			}
			if (turnRun == 6) {
			    outCount = traceTurnWithLinks(lastX, lastY, sideX, sideY, outCount, edgeParams,
							  mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
			    lastX = sideX;
			    lastY = sideY;
			}
		    } else if (turnRun == 4
			       && pix[pixOff + probeOffsets[((prevDir << 4) + (prevDir << 1)) << 2]] == 0) {
			outCount = traceTurnWithLinks(lastX, lastY, cursorX, cursorY, outCount, edgeParams,
						      mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
			lastX = cursorX;
			lastY = cursorY;
		    }
		}
	    } else {
		boolean blocked = false;
		boolean merged = false;
		turnRun = 0;
		for (int probe = probeKey << 2; !blocked && probeOffsets[probe] != -10101010; probe++) {
		    if (pix[pixOff + probeOffsets[probe]] == 0)
			blocked = true;
		}
		if (!blocked && prevDir == dir && !prevRightTurn && prevDir % 2 != 0
		    && pix[pixOff + pairOffsets[neighbor]] == 0) {
		    int nextIndex = (index + 1) % count;
		    int nextDir = directions[nextIndex];
		    int nextX = x + stepXTable[nextDir];
		    int nextY = y + stepYTable[nextDir];
		    int afterDir = directions[(nextIndex + 1) % count];
		    int afterX = nextX + stepXTable[afterDir];
		    int afterY = nextY + stepYTable[afterDir];
		    if (nextDir != (dir + 2) % 8) {
			blocked = true;
		    } else if (afterDir != nextDir) {
			blocked = true;
		    } else {
			merged = true;
			curveInList = true;
			int turnX = cursorX + turnDx[turnIndex];
			int turnY = cursorY + turnDy[turnIndex];
			outCount = traceTurnWithLinks(lastX, lastY, turnX, turnY, outCount, edgeParams,
						      mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
			pix[pixOff] = 0;
			lastX = turnX;
			lastY = turnY;
			index += 2;
			x = afterX;
			y = afterY;
			dir = afterDir;
		    }
		}
		if (blocked) {
		    outCount = traceTurnWithLinks(lastX, lastY, cursorX, cursorY, outCount, edgeParams,
						  mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
		    lastX = cursorX;
		    lastY = cursorY;
		} else if (!merged) {
		    if (doubleTurn && prevDoubleTurn) {
			lastX = cursorX;
			lastY = cursorY;
		    } else {
			for (int turn = turnIndex; turnDx[turn] != -10101010; turn++) {
			    int turnX = cursorX + turnDx[turn];
			    int turnY = cursorY + turnDy[turn];
			    outCount = traceTurnWithLinks(lastX, lastY, turnX, turnY, outCount, edgeParams,
							  mccc.indices, linkIndex, gridWidth, mccc.indices.length - 1, probeKey);
			    lastX = turnX;
			    lastY = turnY;
			}
			if (!doubleTurn) {
			    curveInList = true;
			    pix[pixOff] = 0;
			}
		    }
		}
	    }
	    prevRightTurn = rightTurn;
	    prevDoubleTurn = doubleTurn;
	    cursorX = x;
	    cursorY = y;
	    prevDir = dir;
	    index++;
	}

	int dx = firstX - lastX;
	int dy = firstY - lastY;
	// Closing segments search with key 127 (window -1 to +1) capped at linkIndex, so they never
	// look past the last old code reached.
	if (turnRun < 2 && !inverted
	    && (FloatMath.abs(dx) == 3 && FloatMath.abs(dy) == 1
		|| FloatMath.abs(dx) == 1 && FloatMath.abs(dy) == 3
		|| dx == 2 && dy == -4)) {
	    int startDir = directions[0];
	    int backX = mccc.offsetX - stepXTable[startDir];
	    int backY = mccc.offsetY - stepYTable[startDir];
	    outCount = traceTurnWithLinks(backX, backY, firstX, firstY,
					  traceTurnWithLinks(lastX, lastY, backX, backY, outCount, edgeParams,
							     mccc.indices, linkIndex, gridWidth, linkIndex, 127),
					  edgeParams, mccc.indices, linkIndex + 1, gridWidth, linkIndex, 127);
	} else if (inverted && dx == 1 && dy == -3) {
	    int midX = lastX;
	    int midY = lastY - 2;
	    outCount = traceTurnWithLinks(midX, midY, firstX, firstY,
					  traceTurnWithLinks(lastX, lastY, midX, midY, outCount, edgeParams,
							     mccc.indices, linkIndex, gridWidth, linkIndex, 127),
					  edgeParams, mccc.indices, linkIndex + 1, gridWidth, linkIndex, 127);
	} else {
	    if (!inverted && firstX - lastX == 2 && lastY - firstY == 2) {
		firstX -= 2;
	    }
	    outCount = traceTurnWithLinks(lastX, lastY, firstX, firstY, outCount, edgeParams,
					  mccc.indices, linkIndex, gridWidth, linkIndex, 127);
	}
	int newCount = outCount - 1;
	chainCodes[0] = chainCodes[newCount];
	int rowOff = (mccc.offsetY + 1) / 2 * width + mccc.offsetX / 2;
	if (clearRow != -10) {
	    pix[rowOff + clearRow * width] = 0;
	}
	int rotation;
	int startX;
	if (inverted) {
	    rotation = altExtremeIndex;
	    startX = altExtremeCol;
	} else {
	    rotation = extremeIndex;
	    startX = extremeCol;
	}
	EdgeLinkMCCCCurveArray result;
	if (!useCurve) {
	    result = new EdgeLinkMCCCCurveArray(newCount + 10);
	} else if (mccc.directions.length < newCount) {
	    result = new EdgeLinkMCCCCurveArray(newCount + 10);
	} else {
	    result = mccc;
	}
	// One-slot distance shared by each paired search. The first search, around the end of the old
	// indices, sets the best distance; the second, around index 1, replaces its result only with a
	// strictly nearer point, so the start link can come from either end of the old chain.
	float[] bestDistance = new float[1];
	if (rotation == 0) {
	    bestDistance[0] = 1E06F;
	    int nearest = findClosestPointInRange(origFirstX, origFirstY, mccc.indices, mccc.indices.length - 2,
						  gridWidth, count - 1, 127, -100, bestDistance, true);
	    edgeParams[0] = findClosestPointInRange(origFirstX, origFirstY, mccc.indices, 1, gridWidth, count - 1,
						    127, nearest, bestDistance, true);
	    // Link 1 is found the same way for the point one code after the start.
	    int nextX = origFirstX + stepXTable[chainCodes[1]];
	    int nextY = origFirstY + stepYTable[chainCodes[1]];
	    bestDistance[0] = 1E06F;
	    int nextNearest = findClosestPointInRange(nextX, nextY, mccc.indices, mccc.indices.length - 2,
						      gridWidth, count - 1, 127, -100, bestDistance, true);
	    edgeParams[1] = findClosestPointInRange(nextX, nextY, mccc.indices, 1, gridWidth, count - 1, 127,
						    nextNearest, bestDistance, true);
	    EdgeLinkMCCCCurveArray.copyLinks((EdgeLinkMCCCCurveArray) scratchCurve, result, 0, 0, newCount - 1);
	    result.pointCount = newCount;
	    localHolder[0] = result;
	    return curveInList;
	}
	bestDistance[0] = 1E06F;
	int nearest = findClosestPointInRange(startX, extremeRow, mccc.indices, mccc.indices.length - 2,
					      gridWidth, count - 1, 127, -100, bestDistance, true);
	edgeParams[0] = findClosestPointInRange(startX, extremeRow, mccc.indices, 1, gridWidth, count - 1, 127,
						nearest, bestDistance, true);
	int nextX = startX + stepXTable[chainCodes[1]];
	int nextY = extremeRow + stepYTable[chainCodes[1]];
	// rotate the codes so that the chain starts at its topmost point
	EdgeLinkMCCCCurveArray.copyLinks((EdgeLinkMCCCCurveArray) scratchCurve, result, rotation, 0, newCount - 1);
	EdgeLinkMCCCCurveArray.copyLinks((EdgeLinkMCCCCurveArray) scratchCurve, result, 0, newCount - rotation,
					 rotation - 1);
	result.offsetX = startX;
	result.offsetY = extremeRow;
	result.pointCount = newCount;
	localHolder[0] = result;
	return curveInList;
    }

    /**
     * Single search with no fallback: returns -100 when no candidate in the window is nearer than
     * 1000000 squared units.
     */
    public int findClosestPoint(int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
	float[] arrayOfFloat = new float[1];
	arrayOfFloat[0] = 1000000.0F;
	return findClosestPointInRange(paramInt1, paramInt2, paramArrayOfInt, paramInt3, paramInt4, paramInt5, paramInt6, -100, arrayOfFloat, false);
    }

    /**
     * Returns the grid index among candidates around center that lies
     * nearest to (x, y), or best if none is nearer than bestDistance[0].
     **/
    public int findClosestPointInRange(int x, int y, int[] candidates, int center, int gridWidth, int maxIndex, int key, int best, float[] bestDistance, boolean ranged)
    {
	float f1 = bestDistance[0];
	// The sentinel key yields index 0 without searching.
	if (key == -10101010) return 0;

	// The window is center plus the key's pair of offsets, clamped to 0 and maxIndex. Most keys
	// give 0 and 0 (center only); key 127 gives -1 and 1.
	int offset = key << 1;
	int from = FloatMath.max(0, center + searchOffsetsTable[offset]);
	offset++;
	int to = FloatMath.min(maxIndex, center + searchOffsetsTable[offset]);

	for (int l = from; l <= to; l++) {
	    int m = candidates[l];
	    // Grid index m stands for the doubled point (2 * (m % gridWidth) + 2, 2 * (m / gridWidth)
	    // + 2); with gridWidth 10, m = 23 is (8, 6).
	    int n = 2 * (m % gridWidth) + 2; // x coordinate
	    int i1 = 2 * (m / gridWidth) + 2; // y coordinate
	    float f2 = (x - n) * (x - n) + (y - i1) * (y - i1);

	    // The strict comparison keeps the earliest of equally near candidates, and keeps the
	    // incoming best when nothing beats the incoming distance.
	    if (f2 < f1) {
		f1 = f2;
		best = m;
	    } 
	} 
	bestDistance[0] = f1;
	return best;
    }

    /**
     * traceTurn plus links. For each code it emits, links at the same slot gets the candidate
     * nearest to that code's end point (for kind 2 the midpoint and the end), searched with the
     * given center, maxIndex and key. Kind 3 passes the same window to both halves.
     */
    public int traceTurnWithLinks(int fromX, int fromY, int toX, int toY, int outIndex, int[] links, int[] candidates, int center, int gridWidth, int maxIndex, int key)
    {
	int dx = toX - fromX;
	int dy = toY - fromY;
	int k = ((((dx + 4) * 9 + (dy + 4)) << 1) + fromX % 2) << 2;
	switch (transitionTable[k]) {
	case 0:
	    break;
	case 1:
	    // The link is stored before outIndex advances, so it lands in the same slot as its code.
	    links[outIndex] = findClosestPoint(toX, toY, candidates, center, gridWidth, maxIndex, key);
	    chainCodes[(outIndex++)] = directionDiagTable[((dx + 2) << 3) + (dy + 2)];
	    if (drawEnabled)
		drawSegment(fromX, fromY, toX, toY, TokenDisplay.colorRed);
	    break;
	case 2: {
	    int midX = fromX + transitionTable[(k + 1)];
	    int midY = fromY + transitionTable[(k + 2)];
	    links[outIndex] = findClosestPoint(midX, midY, candidates, center, gridWidth, maxIndex, key);
	    links[outIndex + 1] = findClosestPoint(toX, toY, candidates, center, gridWidth, maxIndex, key);
	    outIndex = appendCodes(fromX, fromY, midX, midY, toX, toY, outIndex);
	    break;
	}
	case 3: {
	    int midX = fromX + transitionTable[(k + 1)];
	    int midY = fromY + transitionTable[(k + 2)];
	    outIndex = traceTurnWithLinks(midX, midY, toX, toY,
					  traceTurnWithLinks(fromX, fromY, midX, midY, outIndex, links, candidates,
							     center, gridWidth, maxIndex, key),
					  links, candidates, center, gridWidth, maxIndex, key);
	    break;
	}
	default: 
	    Logger.log(unscramble("") + k + unscramble("") + transitionTable[k]);
	}

	if (inverted)
	{
	    if ((toY >= extremeRow) && ((toY != extremeRow) || (toX <= altExtremeCol))) {
		return outIndex;
	    }
	    extremeRow = toY;
	    altExtremeCol = toX;
	    altExtremeIndex = (outIndex - 1);
	    return outIndex;
	}
	if ((toY < extremeRow) || ((toY == extremeRow) && (toX < extremeCol))) {
	    extremeRow = toY;
	    extremeCol = toX;
	    extremeIndex = (outIndex - 1);
	}
	return outIndex;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so applying it twice gives
     * back the input.
     */
    private static String unscramble(String paramString) {
	char[] arrayOfChar = paramString.toCharArray();
	int length = arrayOfChar.length;
	int i = 0;
	// a string of at most one character is decoded without the length check
	boolean first = length <= 1;
	while (first || i < length) {
	    first = false;
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 49;
		break;
	    case 1:
		key = 39;
		break;
	    case 2:
		key = 4;
		break;
	    case 3:
		key = 95;
		break;
	    default:
		key = 27;
		break;
	    }
	    arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
	    i++;
	}
	return new String(arrayOfChar);
    }
}
