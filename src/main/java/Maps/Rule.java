/*
 * A per-cell operation that reads cell i's neighborhood arrays and buffers and writes into result
 * or the buffers.
 */
package Maps;

interface Rule
{
    public abstract void apply(int i, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                               int[] border, DataGrid[] buffers, int[] result, float[] param);
}
