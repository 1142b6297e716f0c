/*
 * Static helpers that chain the inherited Ops operations into composite Maps or single int
 * results. Map-returning methods build intermediate maps and pass them to one final combining
 * call; int-returning methods end in gmax or gsum. countRegions, countRegionsWithMask and
 * countRegionsBySum share one tail: gmax of projectv(C(i, 1), 0, 0) restricted by eq(i, C(i,
 * gmax(i))), minus one, and differ only in how i is built.
 */
package Maps;

@SuppressWarnings("unused")
public class ComponentMetrics extends Ops {

	public static Map edgeMap(final Map size) {
		return edge(neighborcc(size));
	}

	/**
	 * The two differences run in opposite directions: vX subtracts vectorX from the masked read,
	 * vY subtracts the masked read from vectorY, and atand takes vY before vX.
	 */
	public static Map angleBetween2(final Map vectorX, final Map vectorY, final Map mask) {
		final Map vX = sub(read(vectorX, mask), vectorX);
		final Map vY = sub(vectorY, read(vectorY, mask));
		return atand(vY, vX);
	}

	public static Map lessDistSq(final Map rho1, final Map rho2) {
		return lt(distSq(rho1), distSq(rho2));
	}

	public static Map lessOrEqualDistSq(final Map rho1, final Map rho2) {
		return leq(distSq(rho1), distSq(rho2));
	}

	/**
	 * tempMax holds accumMax of distSq(not(mask)) grouped by labelcc(value); cells of mask are
	 * kept where distSq(value) is at most tempMax read through link(value).
	 */
	public static Map nearestDistMask(final Map mask, final Map value) {
		final Map tempMax = accumMax(distSq(not(mask)), labelcc(value));
		return and(leq(distSq(value), read(tempMax, link(value))), mask);
	}

	public static Map compressMapsB(final Map index) {
		return compressPtr(map(index, decode("")), map(index, decode("")));
	}

	public static Map compressMapsC(final Map index) {
		return compressPtr(map(index, decode("")), map(index, decode("")));
	}

	public static Map compressMapsD(final Map index) {
		return compressPtr(map(index, decode("")), map(index, decode("")));
	}

	public static Map compressMapsE(final Map index) {
		return compressPtr(map(index, decode("")), map(index, decode("")));
	}

	public static int countRegions(final Map size) {
		final Map i = accumSum(C(size, 1), size);
		return gmax(projectv(C(i, 1), 0, 0), eq(i, C(i, gmax(i)))) - 1;
	}

	public static int maxLabel(final Map size) {
		return gmax(accumSum(C(size, 1), size));
	}

	public static int countRegionsWithMask(final Map mask, final Map size) {
		final Map i = accumSum(size, mask);
		return gmax(projectv(C(i, 1), 0, 0), eq(i, C(i, gmax(i)))) - 1;
	}

	/**
	 * Unlike countRegionsWithMask, this returns gmax of i itself under the same eq mask, with no
	 * minus one.
	 */
	public static int maxLabelWithMask(final Map mask, final Map size) {
		final Map i = accumSum(size, mask);
		return gmax(i, eq(i, C(i, gmax(i))));
	}

	public static int countRegionsBySum(final Map size) {
		final Map i = size;
		return gmax(projectv(C(i, 1), 0, 0), eq(i, C(i, gmax(i)))) - 1;
	}

	/**
	 * The mask compares score with gmax(score) / 2 in integer division, so an odd maximum rounds
	 * down, e.g. 7 becomes 3; countBlobs halves gmax(p) the same way.
	 */
	public static int countPeaks(final Map source) {
		final Map strength = accumMax(source, source);
		final Map score = projectv(plusp(strength), 0, 0);
		return gmax(strength, eq(score, C(strength, gmax(score) / 2)));
	}

	public static int countBlobs(final Map size) {
		final Map i = accumSum(C(size, 1), size);
		final Map p = projectv(accumSum(i, i), 0, 0);
		return gmax(i, eq(p, C(p, gmax(p) / 2)));
	}

	public static int countIsolated(final Map size) {
		final Map p = plusp(size);
		return gmax(projectv(and(p, not(neighborv(p, C(p, 0), 2))), 0, 0));
	}

	public static int labelCount(final Map size) {
		return gmax(labelcc(size));
	}

	public static int labelCountMinusOne(final Map size) {
		return gmax(labelcc(size)) - 1;
	}

	public static int labelSum(final Map size) {
		final Map c = labelcc(size);
		return gsum(accumMax(plusp(size), c));
	}

	/**
	 * The scalar passed to scalarMap is labelSum(id), not labelCount(id).
	 */
	public static Map scaleByLabelCount(final Map id) {
		return scalarMap(labelSum(id), plusp(id));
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
					key = 123;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
