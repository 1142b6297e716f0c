package Maps;

/**
 * 1 where the whole 3x3 square around the centre is set, else 0.
 */
class SquareFilter implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (nw != 0 && n != 0 && ne != 0 && w != 0 && center != 0 && e != 0 && sw != 0 && s != 0 && se != 0)
      return 1;
    return 0;
  }
}
