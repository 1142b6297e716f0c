package Maps;

/**
 * Edge over all eight neighbours: 1 where the centre is set and one of its
 * eight neighbours holds another value, else 0.
 */
class HorizontalLineFilter implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (center != 0 && (nw != center || n != center || ne != center || w != center
        || e != center || sw != center || s != center || se != center))
      return 1;
    return 0;
  }
}
