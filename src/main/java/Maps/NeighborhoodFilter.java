/*
 * Slides a one-dimensional window along each block of a Map's top-row grid and writes the filtered
 * values into a new Map. applyWindowFilter reads a block into inValues, builds a zero-padded
 * window around each position, calls the PixelFilter on it and stores the finished block in the
 * destination. The public methods pick one of the four static kernel instances, which every call
 * shares, and set the margins; only gaussianFilter passes a parameter array.
 */
package Maps;

@SuppressWarnings("ALL")
public class NeighborhoodFilter extends Ops {

	static MaxNeighborTest meanKernel = new MaxNeighborTest();
	static MinNeighborTest medianKernel = new MinNeighborTest();
	static SmoothFilter modeKernel = new SmoothFilter();
	static KernelConvolution gaussianKernel = new KernelConvolution();

	static Map applyWindowFilter(final PixelFilter filter, final Map source, final int topMargin, final int bottomMargin, final float[] parameter, final String unaryOp) {
		final String command = unaryOp;
		final Map dest = new Map(source, command);
		final DataGrid sourceRow  = source.topRow();
		final DataGrid destRow  = dest.topRow();
		final int rowSize = sourceRow.blockLength;
		final int[]  inValues  = new int[rowSize];
		final int[]  outValues  = new int[rowSize];
		final int rowLength = sourceRow.length;
		final int totalTempSize = topMargin + bottomMargin + 1;
		final int[] row = new int[totalTempSize];
		for (int y = 0; y < sourceRow.blockCount(); y++) {
			sourceRow.readBlock(inValues, 0, y);
			for (int x = rowSize - 1; x >= 0; x--) {
				// Clearing is needed because near block edges the loops below stop early, and
				// slots left from the previous x would otherwise enter the window.
				for (int r = 0; r < totalTempSize; r++) {
					row[r] = 0;
				}
				int index = 0;
				// values from x onwards fill the window upwards from bottomMargin
				int i = 0;
				for (; i <= topMargin; i++) {
					index = x + i;
					if (index >= rowLength) break;
					row[bottomMargin + i] = inValues[index];
				}
				// values before x fill the window below bottomMargin
				int j = 1;
				for (; j <= bottomMargin; j++) {
					index = x - j;
					if (index < 0) break;
					row[bottomMargin - j] = inValues[index];
				}
				// The filter gets the filled span's start, the centre slot and its end. E.g. with
				// both margins 2 and x = 0, the j loop breaks at j = 1, so the start is 2, the
				// centre itself.
				outValues[x] = filter.apply(row, bottomMargin - j + 1, bottomMargin, bottomMargin + i - 1, parameter);
			}
			destRow.setBlock(outValues, 0, y);
		}
		return dest;
	}

	public static Map meanFilter(final Map source, final int xRadius) {
		final String command = decode("");
		return applyWindowFilter(meanKernel, source, xRadius, xRadius, null, command);
	}

	public static Map medianFilter(final Map source, final int xRadius) {
		final String command = decode("");
		return applyWindowFilter(medianKernel, source, xRadius, xRadius, null, command);
	}

	public static Map modeFilter(final Map source) {
		final String command = decode("");
		return applyWindowFilter(modeKernel, source, 1, 1, null, command);
	}

	public static Map gaussianFilter(final Map source, final int numIterations, final float xRadius) {
		final String command = decode("");
		// numIterations sets both window margins, while xRadius and this normalizeKernel result
		// travel in the parameter array.
		final int one = GeoMath.normalizeKernel(xRadius, GeoMath.sf);
		return applyWindowFilter(gaussianKernel, source, numIterations, numIterations, new float[]{xRadius, one}, command);
	}

	// XOR each character with a five-step repeating key
	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		final int length = chars.length;
		int i = 0;
		do {
			final int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
