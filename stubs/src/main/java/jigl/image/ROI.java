// Stand-in for the jigl image library (jigl.image.ROI): only the members this project calls.
package jigl.image;

/**
 * A rectangular region of interest: the upper-left corner (ux, uy) is inside,
 * the lower-right corner (lx, ly) is just outside.
 */
public class ROI {

	private final int ux;
	private final int uy;
	private final int lx;
	private final int ly;

	/**
	 * @param ux left column, inclusive
	 * @param uy top row, inclusive
	 * @param lx right column, exclusive
	 * @param ly bottom row, exclusive
	 */
	public ROI(int ux, int uy, int lx, int ly) {
		this.ux = ux;
		this.uy = uy;
		this.lx = lx;
		this.ly = ly;
	}

	/** @return the left column, inclusive */
	public int ux() { return ux; }

	/** @return the top row, inclusive */
	public int uy() { return uy; }

	/** @return the right column, exclusive */
	public int lx() { return lx; }

	/** @return the bottom row, exclusive */
	public int ly() { return ly; }

	/** @return the width of the region */
	public int X() { return lx - ux; }

	/** @return the height of the region */
	public int Y() { return ly - uy; }
}
