/*
 * Returns the smallest of n1, n3, n7 and n9 that is non-zero and differs from center, or 0 when
 * center is 0 or nothing qualifies; n0, n2, n8 and n10 are not read.
 */
package Maps;

class MinNeighbor implements NeighborhoodScore
{
    public final int neighborhoodScore(int n0, int n1, int n2, int n3, int center,
                                        int n7, int n8, int n9, int n10)
    {
        if (center == 0) return 0;
        // MAX_VALUE marks that no candidate has been found yet, and the return maps it back to 0.
        int result = Integer.MAX_VALUE;
        if (n1 != center && n1 != 0) result = n1;
        if (n3 != center && n3 != 0) result = Math.min(result, n3);
        if (n7 != center && n7 != 0) result = Math.min(result, n7);
        if (n9 != center && n9 != 0) result = Math.min(result, n9);
        return (result == Integer.MAX_VALUE) ? 0 : result;
    }
}
