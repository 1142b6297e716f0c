package Maps;

/**
 * Performs an arbitrary computation that returns an integer over a 3x3
 * neighbourhood, passed row by row with the centre in the middle:
 * <pre>
 *   nw n ne
 *   w  i e
 *   sw s se
 * </pre>
 */
interface NeighborhoodScore
{
  int neighborhoodScore(final int nw, final int n, final int ne,
      final int w, final int center, final int e, final int sw,
      final int s, final int se);
}
