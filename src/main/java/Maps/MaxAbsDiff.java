/*
 * Largest absolute difference between the centre and its four edge neighbours; the diagonals take
 * no part.
 */
package Maps;

class MaxAbsDiff implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    return Math.max(Math.max(Math.abs(center-n),Math.abs(center-w)),Math.max(Math.abs(center-e),Math.abs(center-s)));
  }
}
