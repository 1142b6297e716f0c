package com.cymelia.parc.pda.geometry;

/**
 * An edge of a polygon being filled scan line by scan line. It covers
 * the rows from its upper end down to the row before its lower end;
 * x is where it crosses the current row.
 */
class ScanEdge {

	/** Where the edge crosses the current row. */
	int x;

	private int row;

	private final int lastRow;

	private final float startX, slope;

	private final int startRow;

	private int direction;

	/**
	 * An edge from (x0, y0) to (x1, y1), in pixels; the ends may come in
	 * either order.
	 */
	ScanEdge(int x0, int y0, int x1, int y1) {
		if (y0 > y1) {
			int t = x0; x0 = x1; x1 = t;
			t = y0; y0 = y1; y1 = t;
		}
		startRow = y0;
		lastRow = y1 - 1;
		startX = x0;
		slope = (y1 == y0) ? 0.0F : (float) (x1 - x0) / (float) (y1 - y0);
		row = startRow;
		x = x0;
	}

	/**
	 * True if this edge crosses the current row to the left of another.
	 */
	boolean precedes(ScanEdge other) {
		return x < other.x;
	}

	/**
	 * Sets the winding direction of the edge: 1 or -1.
	 */
	void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Ends the edge: it is dropped from the active edges.
	 */
	void reset() {
		direction = 0;
		row = lastRow;
	}

	/**
	 * Steps the edge to the next row; true while the edge still covers
	 * that row, so that it stays among the active edges.
	 */
	boolean isDegenerate() {
		row++;
		x = Math.round(startX + slope * (row - startRow));
		return row <= lastRow;
	}
}
