package Maps;

/**
 * Edge over the cross: 1 where the centre is set and one of its four
 * neighbours (n, w, e, s) holds another value, else 0.
 */
class CrossFilter implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (center != 0 && (n != center || w != center || e != center || s != center))
      return 1;
    return 0;
  }
}
