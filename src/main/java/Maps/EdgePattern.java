/*
 * Writes 1 only when order[1] equals order[2], order[0] differs from order[1] and order[3] differs
 * from order[2], otherwise 0; for example {5,3,3,7} gives 1.
 */
package Maps;

class EdgePattern implements Rule
{

    public final void apply(int pos, int[] order, int[] neighbor, int[] keepMask, int[] keepValues,
                            int[] border, DataGrid[] accums, int[] bitmap, float[] params)
    {

        int top = order[0];
        int left = order[1];
        int right = order[2];
        int bottom = order[3];

        bitmap[pos] = (left == top || right == bottom || left != right) ? 0 : 1;
    }
}
