/*
 * Largest edge neighbour that differs from the centre. Returns 0 when the centre is 0 or no edge
 * neighbour differs.
 */
package Maps;

class MaxNonEqualNeighbor implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (center == 0) return 0;
    int x = 0;
    if (n  != center) x = n;
    if (w  != center) x = Math.max(x,w);
    if (e  != center) x = Math.max(x,e);
    if (s  != center) x = Math.max(x,s);
    return x;
  }
}
