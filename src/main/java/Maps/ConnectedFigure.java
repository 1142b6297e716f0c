package Maps;

import app.codec.IntVector;

import java.util.Vector;

/**
 * One connected figure of an image: its contours (mid-crack chains, the
 * outer one first, then its holes), the curves of its skeleton (spines), and
 * the pixels (y * width + x) where the skeleton branches (junctions) or ends.
 */
public class ConnectedFigure {

	Vector contours = new Vector();
	Vector spines = new Vector();
	IntVector junctions = new IntVector();
	IntVector ends = new IntVector();

	public Vector getContours() {
		return contours;
	}

	public Vector getSpines() {
		return spines;
	}

	public IntVector getJunctions() {
		return junctions;
	}

	public IntVector getEnds() {
		return ends;
	}
}
