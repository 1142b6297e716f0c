/*
 * Static helpers for grid geometry: ceiling division, base-two logarithms, whole-degree angle
 * bins, arithmetic on a 0..359 degree circle and Gaussian kernel weights. The point-angle helpers
 * end in degreesBin, circularMidpoint builds on circularMin and circularDistance360, and
 * normalizeKernel fills its array from discreteGaussian.
 */
package Maps;

public class GeoMath extends Ops {

	static float[] sf = new float[100];

	public static final int ceilDiv(final int i, final int tbins) {
		// For non-negative i the quotient rounds up: 10 and 4 give 3.
		return i % tbins == 0 ? i / tbins : (i / tbins) + 1;
	}

	public static final int sign2(final int z) {
		return z < 0 ? -1 : 1;
	}

	public static final boolean isOdd(final int i) {
		return i % 2 != 0;
	}

	public static final int square2(final int i) {
		return i * i;
	}

	public static final double square4(final double i) {
		return i * i;
	}

	public static final float square3(final float i) {
		return i * i;
	}

	public static final boolean isBetween(int a, int center, int b) {
		// True only for center < a < b.
		return a > center && a < b ? true : false;
	}

	public static final int ceilLog2(final int j) {
		// Smallest sh with 2^sh >= j: 5 gives 3, and j <= 1 gives 0.
		int sh = 0, i = 1;
		while (i < j) {
			sh++;
			i <<= 1;
		}
		return sh;
	}

	public static final int roundLog2(final int j) {
		int i = 1, sh = 0;
		while (i < j) {
			i <<= 1;
			sh++;
		}
		// Stepping back after an overshoot floors the result instead: 5 gives 2, 8 gives 3.
		return i > j ? sh - 1 : sh;
	}

	public static final int nextPowerOfTwo2(final int j) {
		int i = 1;
		while (i < j)
			i <<= 1;
		return i;
	}

	public static final int floorLog2(int j) {
		int sh = 0;
		for (; j > 1; j /= 2, sh++) {
		}
		return sh;
	}

	public static final int degreesBin(final double rad) {
		// Adding 360 before the remainder moves atan2's negative angles into 0..359: rad -1
		// truncates to -57, then becomes 303.
		return ((int)(rad * (180d / Math.PI)) + 360) % 360;
	}

	public static final double degreesToRadians(final int i) {
		return i * (Math.PI / 180d);
	}

	public static final int nonZeroDegreesBin(final double rad) {
		final int bin = ((int)(rad * (180d / Math.PI)) + 360) % 360;
		return bin == 0 ? 1 : bin;
	}

	public static final int pointAngle(final int a, final int b, final int w) {
		if (a != 0 && b != 0) {
			// Indices are row-major with width w, and using ay - by makes a target on an earlier
			// row a positive angle. With w 10, a 11 and b 3, the offsets are 2 and 1, so the
			// result is 26 degrees. A zero index returns 0.
			int ax = a % w, ay = a / w, bx = b % w, a1 = bx - ax, by = b / w, a2 = ay - by;
			return degreesBin(Math.atan2(a2, a1));
		} else
			return 0;
	}

	public static final int angleFromPoints(int ax, int ay, int bx, int by) {
		int a1 = bx - ax, a2 = ay - by;
		return degreesBin(Math.atan2(a2, a1));
	}

	public static final int angleFromPoints(float ax, float ay, float bx, float by) {
		float a1 = bx - ax, a2 = ay - by;
		return degreesBin(Math.atan2(a2, a1));
	}

	public static final int pointDistance(int a, int b, int w) {
		if (a != 0 && b != 0) {
			int ax = a % w, ay = a / w, bx = b % w, by = b / w, a1 = bx - ax, a2 = ay - by;
			return (int)Math.sqrt(a1 * a1 + a2 * a2);
		} else
			return 0;
	}

	public static final int euclideanDistance(int ax, int ay, int bx, int by) {
		int a1 = bx - ax, a2 = ay - by;
		return (int)Math.sqrt(a1 * a1 + a2 * a2);
	}

	public static final int circularDistance360(int a, int b) {
		int x = Math.min(a, b), y = Math.max(a, b);
		// Shorter arc between two angles in 0..359: 10 and 350 give min(340, 20) = 20.
		return Math.min(y - x, x + 360 - y);
	}

	public static final int circularDistance180(int a, int b) {
		int x = a % 180, y = b % 180;
		int p = Math.min(x, y), q = Math.max(x, y);
		return Math.min(q - p, p + 180 - q);
	}

	public static final int circularMin(int a, int b) {
		int x = Math.min(a, b), y = Math.max(a, b);
		// Returns the end from which the shorter arc runs upward: for 10 and 350 that is 350.
		return y - x > x + 360 - y ? y : x;
	}

	public static final int circularMax(int a, int b) {
		int x = Math.min(a, b), y = Math.max(a, b);
		return y - x > x + 360 - y ? x : y;
	}

	public static final int circularMidpoint(int x, int y) {
		return (circularMin(x, y) + (circularDistance360(x, y) / 2)) % 360;
	}

	public static final boolean isInCircularRange(int a, int b, int c) {
		int p = Math.min(b, c), q = Math.max(b, c);
		return q - p <= p + 360 - q ? a > p && a < q : a > q || a < p;
	}

	public static final float gaussian(float x, float s) {
		if (s == 0f) return 0f;
		return (float)Math.exp(-x * x / (2f * s * s));
	}

	public static final float discreteGaussian(float x, float s) {
		return (float)((gaussian(x, s) + gaussian(x + 0.5f, s) + gaussian(x - 0.5f, s)) / 3f / (2 * Math.PI * s * s));
	}

	// fills the kernel and normalizes it; returns the first index whose weight drops below the cut-off, else the length
	public static final int normalizeKernel(final float sigma, final float[] kernel) {
		float sum = 0;
		int x = kernel.length;
		final int length = kernel.length;
		for (int i = 0; i < length; i++) {
			kernel[i] = discreteGaussian(i, sigma);
			sum += kernel[i];
		}

		// Weights are summed for indices 0 up only, and the loop stops at the cut-off, so entries
		// after the returned index keep their raw values.
		for (int i = 0; i < length; i++) {
			kernel[i] /= sum;
			if (kernel[i] < .00005) {
				x = i;
				break;
			}
		}

		return x;
	}
}
