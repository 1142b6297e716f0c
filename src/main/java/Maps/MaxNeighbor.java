/*
 * Returns the largest neighbor that differs from n4, checking n1, n3, n7 and n9 first and only
 * falling back to n0, n2, n8 and n10 when that first group yields 0.
 */
package Maps;

class MaxNeighbor implements NeighborhoodScore
{
    public final int neighborhoodScore(int n0, int n1, int n2, int n3, int n4, int n7, int n8, int n9, int n10)
    {
        int result = 0;
        if (n1 != n4) result = n1;
        if (n3 != n4) result = Math.max(result, n3);
        if (n7 != n4) result = Math.max(result, n7);
        if (n9 != n4) result = Math.max(result, n9);
        // Any non-zero result from the first group ends the search, so the second group can never
        // override it.
        if (result != 0)
        {
            return result;
        }
        if (n0 != n4) result = Math.max(result, n0);
        if (n2 != n4) result = Math.max(result, n2);
        if (n8 != n4) result = Math.max(result, n8);
        if (n10 != n4) result = Math.max(result, n10);
        return result;
    }
}
