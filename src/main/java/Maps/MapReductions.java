/*
 * Reduces maps to a single int by folding the cells of a DataGrid row through op objects held in
 * static fields, then turns such a value back into a map. foldSingle folds one map's top row, and
 * foldPair reads two maps' rows side by side, block by block. The public reductions differ only in
 * the op and start value they pass to these folds. Most arg methods then compare the map against
 * Ops.C of the folded value with Ops.eq and pass the mask to selectAt, which gates it and fixes
 * the value on the result. The op instances are shared by every call.
 */
package Maps;

public class MapReductions extends Ops {

    // Scalar folds
    static SumPair sumFold = new SumPair();
    /**
     * The field's type decides the fold, so min2 folds with the MaxPair held here and max2 with
     * the MinPair below.
     */
    static MaxPair minFold = new MaxPair();
    static MinPair maxFold = new MinPair();
    static MinNonZeroPair countFold = new MinNonZeroPair();

    /**
     * Three-argument ops for foldPair, each taking a cell of the first map, the matching cell of
     * the second and the accumulator.
     */
    static AddIfPositive3 sumPairFold = new AddIfPositive3();
    static MaxGuarded3 minPairFold = new MaxGuarded3();
    static MinGuarded3 maxPairFold = new MinGuarded3();
    static MinNonZeroGuarded3 countPairFold = new MinNonZeroGuarded3();

    // ==================== Reduction primitives ====================
    static int foldSingle(final BinaryIntOp op, final Map a, int acc, final String s) {
        // Only the top row is folded, and each block is read in turn into one reused buffer of
        // blockLength ints.
        DataGrid row = a.topRow();
        int len = row.blockLength;
        int[] block = new int[len];
        for (int i = 0; i < row.blockCount(); i++) {
            row.readBlock(block, 0, i);
            // Cells in each block go from the last index to the first, and each apply receives the
            // running accumulator as its last argument.
            for (int j = len - 1; j >= 0; j--) {
                acc = op.apply(block[j], acc);
            }
        }
        // With zero blocks the start value comes back unchanged.
        return acc;
    }

    static int foldPair(final TernaryIntOp op, final Map a, final Map b, int acc, final String s) {
        // Each map's row is taken relative to the other map, and rowA's blockLength and blockCount
        // size both buffers and the loop.
        DataGrid rowA = a.rowFor(b), rowB = b.rowFor(a);
        int len = rowA.blockLength;
        int[] blockA = new int[len];
        int[] blockB = new int[len];
        for (int i = 0; i < rowA.blockCount(); i++) {
            rowA.readBlock(blockA, 0, i);
            rowB.readBlock(blockB, 0, i);
            for (int j = len - 1; j >= 0; j--) {
                // Cell j of both blocks goes to the ternary op in one call, together with the
                // accumulator.
                acc = op.apply(blockA[j], blockB[j], acc);
            }
        }
        return acc;
    }

    // ==================== Scalar reductions ====================
    public static int sum(final Map a) {
        return foldSingle(sumFold, a, 0, xorDecode(""));
    }

    public static int min2(final Map a) {
        // Starts at Integer.MIN_VALUE, while max2 and count start at Integer.MAX_VALUE and sum
        // starts at 0; an empty row returns exactly these.
        return foldSingle(minFold, a, Integer.MIN_VALUE, xorDecode(""));
    }

    public static int max2(final Map a) {
        return foldSingle(maxFold, a, Integer.MAX_VALUE, xorDecode(""));
    }

    public static int count(final Map a) {
        return foldSingle(countFold, a, Integer.MAX_VALUE, xorDecode(""));
    }

    public static int sumPair(final Map a, final Map b) {
        return foldPair(sumPairFold, a, b, 0, xorDecode(""));
    }

    public static int minPair(final Map a, final Map b) {
        return foldPair(minPairFold, a, b, Integer.MIN_VALUE, xorDecode(""));
    }

    public static int maxPair(final Map a, final Map b) {
        return foldPair(maxPairFold, a, b, Integer.MAX_VALUE, xorDecode(""));
    }

    public static int countPair(final Map a, final Map b) {
        return foldPair(countPairFold, a, b, Integer.MAX_VALUE, xorDecode(""));
    }

    // ==================== Boolean predicates ====================
    public static boolean minPositive(Map m) {
        int v = min2(m);
        // The test is strict: a minimum of 0 gives false, and so does an empty row, because min2
        // then returns Integer.MIN_VALUE.
        return v > 0;
    }

    public static boolean minPositivePair(Map a, Map b) {
        // Combines the two maps with Ops.and before the test.
        return minPositive(Ops.and(a, b));
    }

    public static boolean isBinary(Map x) {
        DataGrid row = x.topRow();
        int len = row.blockLength;
        int[] block = new int[len];
        for (int i = 0; i < row.blockCount(); i++) {
            row.readBlock(block, 0, i);
            for (int j = len - 1; j >= 0; j--) {
                int v = block[j];
                // Any cell outside 0..1, such as 2 or -1, ends the scan with false, and an empty
                // row gives true.
                if (v > 1 || v < 0) return false;
            }
        }
        return true;
    }

    // ==================== Argument-of (selection) ====================
    public static Map selectAt(final int val, Map m) {
        // Gates m by Ops.C(m, val), then records val on the result through setFixed.
        return Ops.gate(Ops.C(m, val), m).setFixed(val);
    }

    public static Map argMin(Map m) {
        int val = min2(m);
        // selectAt gates the eq mask of m against Ops.C(m, val), and val also becomes the fixed
        // value of the result.
        Map a = Ops.C(m, val);
        return selectAt(val, Ops.eq(m, a));
    }

    public static Map argMax(Map m) {
        int val = max2(m);
        Map a = Ops.C(m, val);
        return selectAt(val, Ops.eq(m, a));
    }

    public static Map argCount(Map m) {
        int val = count(m);
        Map a = Ops.C(m, val);
        return selectAt(val, Ops.eq(m, a));
    }

    public static Map sumArgPositive(Map m) {
        int val = sum(m);
        // No eq comparison here: the positive part of m is gated instead.
        Map a = Ops.plusp(m);
        return selectAt(val, a);
    }

    public static Map argMinWhere(Map a, Map pred) {
        // The fold sees both a and pred, and the eq mask is then and'ed with pred, so only cells
        // inside pred are kept.
        int val = minPair(a, pred);
        Map cut = Ops.C(a, val);
        Map eqMap = Ops.eq(a, cut);
        Map combined = Ops.and(eqMap, pred);
        return selectAt(val, combined);
    }

    public static Map argMaxWhere(Map a, Map pred) {
        int val = maxPair(a, pred);
        Map cut = Ops.C(a, val);
        Map eqMap = Ops.eq(a, cut);
        Map combined = Ops.and(eqMap, pred);
        return selectAt(val, combined);
    }

    public static Map argCountWhere(Map a, Map pred) {
        int val = countPair(a, pred);
        Map cut = Ops.C(a, val);
        Map eqMap = Ops.eq(a, cut);
        Map combined = Ops.and(eqMap, pred);
        return selectAt(val, combined);
    }

    public static Map argSumWhere(Map a, Map pred) {
        // pred itself goes to selectAt, with no comparison against val.
        int val = sumPair(a, pred);
        return selectAt(val, pred);
    }

    // Decodes an XOR-obfuscated string literal
    private static String xorDecode(String s) {
        // Same scheme as the helper in MapOperators, with its own five keys cycled by position
        // modulo 5.
        char[] cs = s.toCharArray();
        int n = cs.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 87;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while (i < n);
        return new String(cs);
    }
}
