package Maps;

/**
 * Thin edge: 1 where the centre is set and one of its four neighbours holds
 * a smaller value, else 0; between two labels only the larger one is
 * marked, so the edge is one pixel wide.
 */
class OctagonFilter implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (center != 0 && (n < center || w < center || e < center || s < center))
      return 1;
    return 0;
  }
}
