/*
 * Walks the top rows of two maps block by block from the last cell to the first, giving every cell
 * set in either map a consecutive index that counts down from the end. sequentialFill records
 * which cell each index came from and builds a result that holds, for each cell set in a, a value
 * looked up from those indices. It stores a, b and the index map at the result's highest row and
 * sets flipped. propagateFill accepts such a flipped result, or a map with a builder, recovers the
 * two maps and gathers m0's values at the cells set in the second one. The remaining methods build
 * that second map and its count, then call sequentialFill.
 */
package Maps;

public class GeodesicPropagation extends Ops {

    static void requireValid(Map m) {
        // Both fill methods call this first on their source map, so a map that has a builder is
        // rejected before any buffer is allocated.
        if (m.hasBuilder()) throw new RuntimeException(decryptString(""));
    }

    public static Map sequentialFill(Map a, Map b, int dim) {
        requireValid(a);
        Map out = new Map(a, decryptString(""));
        DataGrid rowA = a.topRow(), rowB = b.topRow(), rowResult = out.topRow();
        // All three rows are read into buffers sized by rowA, so b and out must share a's block
        // layout.
        int[] da = new int[rowA.blockLength], db = new int[rowA.blockLength], dr = new int[rowA.blockLength];
        int nvar = a.topValue();
        // dim must be at least the number of cells set in a or b, or vi goes below zero and the
        // write fails. With a larger dim the leading entries stay zero.
        int[] dvar = new int[dim];
        Map vo = new Map(a, decryptString(""), new DataGrid(dvar));
        // Assign a compact index to every cell set in either map, walking backwards.
        for (int bi = rowA.blockCount() - 1, vi = dim - 1, sv = nvar - 1; bi >= 0; bi--) {
            // Example with two blocks of four cells and cells set at 1, 5 and 6, dim 3: the walk
            // sets dvar to {1, 5, 6} and writes 2, 1 and 0 into dr at those cells, assuming nvar
            // is 8.
            rowA.readBlock(da, 0, bi);
            rowB.readBlock(db, 0, bi);
            rowResult.readBlock(dr, 0, bi);
            for (int ci = da.length - 1; ci >= 0; ci--, sv--) {
                if (da[ci] != 0 || db[ci] != 0) {
                    dvar[vi--] = sv;
                    // vi has already been decremented, so vi + 1 is the index just given to this
                    // cell.
                    dr[ci] = vi + 1;
                }
            }
            // Writing dr back into out's top row lets the second pass look the indices up through
            // rowResult.
            rowResult.setBlock(dr, 0, bi);
        }
        int[] dres = new int[dim];
        Map result = new Map(a, decryptString(""), new DataGrid(dres));
        // The second pass repeats the same backward walk, so vi takes the same values as in the
        // first pass.
        for (int bi = rowA.blockCount() - 1, vi = dim - 1; bi >= 0; bi--) {
            rowA.readBlock(da, 0, bi);
            rowB.readBlock(db, 0, bi);
            for (int ci = da.length - 1; ci >= 0; ci--) {
                if (da[ci] != 0) {
                    // The lookup position is the value a holds at this cell, not the cell position
                    // ci.
                    dres[vi--] = rowResult.getValueAt(da[ci]);
                } else if (db[ci] != 0) {
                    // A cell set only in b still uses up an index, which keeps vi aligned with the
                    // indices from the first pass.
                    vi--;
                }
            }
        }
        int top = result.highestRowIndex();
        // These slots let propagateFill recover the index map and both source maps from the
        // result.
        result.rightMaps[top] = vo;
        result.topMaps[top] = a;
        result.bottomMaps[top] = b;
        result.flipped = true;
        return result;
    }

    public static Map reachableFromPlus(Map p) {
        Map posInterior = plusp(p);
        return or(posInterior, send(posInterior, p));
    }

    public static Map fillAllIndices(Map m) {
        Map mu = map(m, decryptString(""));
        int n = gsum(mu);
        // The count returned by gsum becomes dim, so it must cover every cell set in m or mu.
        return sequentialFill(m, mu, n);
    }

    public static Map combinedPlusRegions(Map m0, Map m1) {
        Map or0 = plusp(m0);
        Map or1 = plusp(m1);
        return or(or(or0, send(or0, m0)), or(or1, send(or1, m1)));
    }

    public static Map combinedFill(Map m0, Map m1) {
        Map regions = combinedPlusRegions(m0, m1);
        return sequentialFill(m0, regions, gsum(regions));
    }

    public static Map propagateFill(Map m0, Map md) {
        requireValid(m0);
        boolean isIms = md.hasBuilder();
        int n = md.highestRowIndex();
        // Only a map with a builder or one marked flipped, as sequentialFill leaves its result,
        // gets past this check.
        if (! isIms && !md.flipped) throw new RuntimeException(decryptString(""));
        Map oma = isIms ? md.topMaps[n] : md;
        // Without a builder, the second map is derived from md itself, not read from its stored
        // slots.
        Map omb = isIms ? md.bottomMaps[n] : map(md, decryptString(""));

        DataGrid rowA = oma.topRow(), rowB = omb.topRow();
        int[] da = new int[rowA.blockLength], db = new int[rowA.blockLength];
        int nIndices = gsum(omb);
        int nvar = oma.topValue();
        int[] dvar = new int[nIndices];
        Map vo = new Map(oma, decryptString(""), new DataGrid(dvar));
        for (int bi = rowA.blockCount() - 1, vi = nIndices - 1, sv = nvar - 1; bi >= 0; bi--) {
            rowA.readBlock(da, 0, bi);
            rowB.readBlock(db, 0, bi);
            for (int ci = da.length - 1; ci >= 0; ci--, sv--)
                if (da[ci] != 0 || db[ci] != 0) dvar[vi--] = sv;
        }
        // Values of m0 laid out like oma, collected at the cells set in omb.
        DataGrid rowSrc = m0.rowFor(oma);
        // Only cells set in omb take an index here, while the earlier loop also counts cells set
        // only in oma.
        int[] ds = new int[rowA.blockLength];
        int[] dnew = new int[nIndices];
        Map nf = new Map(md, decryptString(""), new DataGrid(dnew));
        for (int bi = rowA.blockCount() - 1, vi = nIndices - 1; bi >= 0; bi--) {
            rowSrc.readBlock(ds, 0, bi);
            rowB.readBlock(db, 0, bi);
            for (int ci = ds.length - 1; ci >= 0; ci--)
                if (db[ci] != 0) dnew[vi--] = ds[ci];
        }
        int top = nf.highestRowIndex();
        nf.rightMaps[top] = vo;
        nf.topMaps[top] = oma;
        nf.bottomMaps[top] = omb;
        // The result is marked not flipped, so propagateFill accepts it again only if it has a
        // builder.
        nf.flipped = false;
        return nf;
    }

    // XOR with a repeating five-value key
    private static String decryptString(String s) {
        char[] c = s.toCharArray();
        { int x = 0; while (x < c.length) { c[x] ^= (char)(x % 5 == 0 ? 0x02 : x % 5 == 1 ? 0x69 : x % 5 == 2 ? 0x6D : x % 5 == 3 ? 0x4B : 0x4D); x++; } }
        return new String(c);
    }
}
