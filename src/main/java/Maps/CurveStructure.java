package Maps;

import app.codec.IntVector;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;

/**
 * The structure found in the curves of an image: its connected figures, and
 * the corners of a contour.
 */
public class CurveStructure {

	/** Points looked back and ahead along a contour to measure its turn. */
	static int cornerReach = 3;
	/** The least turn (degrees) at a corner. */
	static int cornerAngle = 50;

	/** The figures found in an image. */
	public static class FigureClasses {
		ConnectedFigure[] figures;

		public FigureClasses(ConnectedFigure[] figures) {
			this.figures = figures;
		}

		public ConnectedFigure[] getFigures() {
			return figures;
		}
	}

	/**
	 * The indices of the corners of a contour: the points where the
	 * direction from the point cornerReach steps back to the direction
	 * cornerReach steps ahead turns by at least cornerAngle degrees, and
	 * turns most among its neighbours. A closed contour wraps around.
	 */
	public static IntVector Corners(MCCCCurveArray chain, boolean closed) {
		int n = chain.pointCount;
		float[] x = new float[n], y = new float[n];
		x[0] = chain.offsetX;
		y[0] = chain.offsetY;
		for (int i = 1; i < n; i++) {
			x[i] = x[i - 1] + MCCCCurveArray.dxTable[chain.directions[i]];
			y[i] = y[i - 1] + MCCCCurveArray.dyTable[chain.directions[i]];
		}
		return corners(x, y, n, closed);
	}

	/** The indices of the corners among the first n points x, y (as Corners). */
	public static IntVector corners(float[] x, float[] y, int n, boolean closed) {
		int[] turn = new int[n];
		for (int i = 0; i < n; i++) {
			int back = i - cornerReach, ahead = i + cornerReach;
			if (closed) {
				back = (back + n) % n;
				ahead = ahead % n;
			} else if (back < 0 || ahead >= n) {
				continue;
			}
			int in = GeoMath.angleFromPoints(x[back], y[back], x[i], y[i]);
			int out = GeoMath.angleFromPoints(x[i], y[i], x[ahead], y[ahead]);
			turn[i] = GeoMath.circularDistance360(in, out);
		}
		IntVector corners = new IntVector();
		for (int i = 0; i < n; i++) {
			if (turn[i] < cornerAngle) continue;
			int prev = closed ? turn[(i - 1 + n) % n] : i > 0 ? turn[i - 1] : 0;
			int next = closed ? turn[(i + 1) % n] : i + 1 < n ? turn[i + 1] : 0;
			if (turn[i] >= prev && turn[i] > next)
				corners.addElement(i);
		}
		return corners;
	}
}
