/*
 * Builds map algebra on one scatter-reduce kernel. combine and combineSkipZero read a and b block
 * by block and fold each value of a into the output slot named by b's value. The public sum,
 * product, maximum and quotient overloads pair that kernel with one of four shared static op
 * instances, and default the size argument from gmax(b). The remaining functions chain these with
 * primitives inherited from Ops such as gate, eq and plusp.
 */
package Maps;

public class MapFunctions extends Ops
{
	static SaturatingAddOp sumOp = new SaturatingAddOp();
	static MaxIgnoreZero productOp = new MaxIgnoreZero();
	static NonZeroMin maxOp = new NonZeroMin();
	static MinNonZeroOp quotientOp = new MinNonZeroOp();

	// folds each value of a into the slot of c named by the matching value of b
	static Map combine(IntBinaryOp op, Map a, Map b, int h, String label) {
		boolean flagged = Ops.controlFlag != 0;
		Map c = new Map(a, b, h, label);
		DataGrid ra = a.rowFor(b);
		DataGrid rb = b.rowFor(a);
		DataGrid rc = c.topRow();
		// Both buffers take a's block length, so b's blocks are read at that size; all results go
		// into the array from rc.getBlockData(0).
		int len = ra.blockLength;
		int [] data = new int[len];
		int [] data2 = new int[len];
		int [] out = rc.getBlockData(0);
		// with the control flag set, the first pass skips the bound check
		boolean completed = flagged;
		for (int b1 = 0;completed || b1 < ra.blockCount ();b1++, completed = false) {
			ra.readBlock(data, 0, b1);
			rb.readBlock(data2, 0, b1);
			boolean completed2 = flagged;
			for (int g = len - 1;completed2 || g >= 0;g--, completed2 = false) {
				// Each b value must index within out; an out-of-range value throws
				// ArrayIndexOutOfBoundsException.
				int index = data2[g];
				out[index] = op.apply(data[g], out[index]);
			}
		}
		return c;
	}

	// like combine, but entries of b that are zero are left out
	static Map combineSkipZero(IntBinaryOp op, Map a, Map b, int h, String label) {
		boolean flagged = Ops.controlFlag != 0;
		Map c = new Map(a, b, h, label);
		DataGrid ra = a.rowFor(b);
		DataGrid rb = b.rowFor(a);
		DataGrid rc = c.topRow();
		int len = ra.blockLength;
		int [] data = new int[len];
		int [] data2 = new int[len];
		int [] out = rc.getBlockData(0);
		boolean completed = flagged;
		for (int b1 = 0;completed || b1 < ra.blockCount ();b1++, completed = false) {
			ra.readBlock(data, 0, b1);
			rb.readBlock(data2, 0, b1);
			boolean completed2 = flagged;
			for (int g = len - 1;completed2 || g >= 0;g--, completed2 = false) {
				int index = data2[g];
				// Slot 0 of out therefore gets nothing from a and keeps whatever the new map c
				// started with.
				if (index != 0) {
					out[index] = op.apply(data[g], out[index]);
				}
			}
		}
		return c;
	}

	public static Map sum(Map a, Map b, int h) {
		return combine(sumOp, a, b, h, xorDecode(""));
	}

	public static Map product(Map a, Map b, int h) {
		return combine(productOp, a, b, h, xorDecode(""));
	}

	public static Map maximum(Map a, Map b, int h) {
		return combine(maxOp, a, b, h, xorDecode(""));
	}

	public static Map quotient(Map a, Map b, int h) {
		return combine(quotientOp, a, b, h, xorDecode(""));
	}

	/**
	 * Without h, the size argument passed on is gmax(b) + 1.
	 */
	public static Map sum(Map a, Map b) {
		return sum(a, b, gmax(b) + 1);
	}

	public static Map product(Map a, Map b) {
		return product(a, b, gmax(b) + 1);
	}

	public static Map maximum(Map a, Map b) {
		return maximum(a, b, gmax(b) + 1);
	}

	public static Map quotient(Map a, Map b) {
		return quotient(a, b, gmax(b) + 1);
	}

	/**
	 * The boolean overloads route to combineSkipZero, whose loop leaves out entries where b is
	 * zero.
	 */
	public static Map sum(Map a, Map b, int h, boolean skipZero) {
		return combineSkipZero(sumOp, a, b, h, xorDecode(""));
	}

	public static Map product(Map a, Map b, int h, boolean skipZero) {
		return combineSkipZero(productOp, a, b, h, xorDecode(""));
	}

	public static Map maximum(Map a, Map b, int h, boolean skipZero) {
		return combineSkipZero(maxOp, a, b, h, xorDecode(""));
	}

	public static Map quotient(Map a, Map b, int h, boolean skipZero) {
		return combineSkipZero(quotientOp, a, b, h, xorDecode(""));
	}

	public static Map sum(Map a, Map b, boolean skipZero) {
		return sum(a, b, gmax(b) + 1, skipZero);
	}

	public static Map product(Map a, Map b, boolean skipZero) {
		return product(a, b, gmax(b) + 1, skipZero);
	}

	public static Map maximum(Map a, Map b, boolean skipZero) {
		return maximum(a, b, gmax(b) + 1, skipZero);
	}

	public static Map quotient(Map a, Map b, boolean skipZero) {
		return quotient(a, b, gmax(b) + 1, skipZero);
	}

	static void ensureValid(Map g) {
		if (g.hasRows() == false)
			throw new RuntimeException(xorDecode(""));
	}

	// removes the innermost scope

	public static Map project(Map g) {
		ensureValid(g);
		Map h = new Map(g.grid, xorDecode(""), true);
		// n must be at least 1; h keeps only g's row n-1, plus the level n-1 left map of g's level
		// n left map.
		int n = g.highestRowIndex();
		h.rows[n - 1] = g.rowAt(n - 1);
		h.leftMaps[n - 1] = g.leftMaps[n].leftMaps[n - 1];
		h.flipped = g.flipped;
		return h;
	}

	// attaches right at the innermost scope of a copy of g

	public static Map append2(Map g, Map right) {
		Map f = g.shallowCopy();
		f.leftMaps[f.highestRowIndex()] = right;
		Map h = new Map(g.grid, xorDecode(""), true);
		// h keeps only f.firstRow() as its row 0, along with g's flipped flag.
		h.rows[0] = f.firstRow();
		h.flipped = g.flipped;
		return h;
	}

	public static Map diagonal(Map m) {
		return product(m, m);
	}

	public static Map intersectLabels(Map m, Map labeled) {
		return product(and(labeled, m), labelcc(m));
	}

	public static Map adjacentMask(Map f, Map stencil) {
		return intersectLabels(f, adjacent(f, stencil));
	}

	public static Map packKeys(Map a, Map b) {
		// Shifts a by logBaseTwo(nextPowerOfTwo(gmax(b))) before adding b, so the values of b sit
		// in the bits below those of a.
		return add(lshift(a, logBaseTwo(nextPowerOfTwo(gmax(b)))), b);
	}

	public static Map normalize2(Map a, Map b) {
		// For each slot named by b, divides the sum of a by the sum of plusp(a) over the same
		// entries.
		return div(sum(a, b), sum(plusp(a), b));
	}

	public static Map normalizeChecked(Map a, Map b, boolean preserveSize) {
		// preserveSize is passed on as skipZero, so both sums use the boolean overloads.
		return div(sum(a, b, preserveSize), sum(plusp(a), b, preserveSize));
	}

	public static Map shiftRight(Map list, Map adj) {
		return lookup(list, C(list, 1), adj);
	}

	public static Map lookup(Map keys, Map values, Map query) {
		Map diag = mem(pointwise(sum(values, mem(packKeys(query, keys), xorDecode("")))), xorDecode(""));
		return product(gate(keys, mem(eq(diag, mem(product(diag, query), xorDecode(""))), xorDecode(""))), query);
	}

	public static Map selectEquals(Map t1, int value) {
		Map t2 = product(t1, t1);
		Map t3 = plusp(t2);
		Map t4 = projectv(t3, 0, 2);
		Map t5 = gate(t4, t3);
		Map t6 = eq(t5, value);
		Map t7 = gate(t2, t6);
		Map t8 = project(t7);
		return product(t8, t1);
	}

	public static Map iterateFixpoint(Map f, Map step, int iterations) {
		Map keys1;
		// apply step to f, marking fixpoint

		Map r = quotient(f, step, true);
		// matches starts where f equals the result of the first zero-skipping quotient pass
		// through step.
		Map matches = eq(f, r);
		boolean completed = false;
		if (Ops.controlFlag != 0)
			completed = true;
		// Each round gates f to entries not yet matched, combines them again and ORs in new
		// matches; with iterations below 1, no round runs and the first r is returned.
		for (int i = 1; completed || i <= iterations; i++ , completed = false) {
			Map changed = not(matches);
			keys1 = gate(f, changed);
			r = quotient(keys1, step, true);
			matches = or(matches, eq(f, r));
		}
		return r;
	}

	public static Map findEquals(Map m) {
		Map g = map(m, xorDecode(""));
		return and(eq(g, product(g, m)), plusp(m));
	}

	public static Map sortKeys(Map keys) {
		Map temp1 = map(keys, xorDecode(""));
		Map temp2 = normalize2(map(keys, ""), keys);
		// temp3 scales one normalize2 result by keys.width and adds temp2, which is built by the
		// same normalize2 call.
		Map temp3 = add(mul(normalize2(map(keys, ""), keys), keys.width), temp2);
		Map temp4 = send(C(temp1, 1), temp3);
		return temp4;
	}

	public static Map filterPositive(Map counts) {
		return gate(counts, findEquals(counts));
	}

	public static Map isIndexEqual(Map m) {
		Map t1 = index1d(m);
		return eq(t1, product(t1, m));
	}

	public static Map firstNonZero(Map x) {
		Map t1 = product(not(zerop(x)), x);
		Map t2 = projectv(t1, 0, 0);
		return gate(t2, plusp(t1));
	}


	// position-dependent XOR; the first character is read even for an empty string
	private static String xorDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			// Same position-keyed XOR as the other classes' helpers, with its own five keys.
			switch (index % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 47;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}
