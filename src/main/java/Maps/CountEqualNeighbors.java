/*
 * Counts how many of the eight neighbours equal the centre, from 0 to 8; a uniform 3×3 block
 * scores 8.
 */
package Maps;

class CountEqualNeighbors implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    int r__ = 0;
    if (nw == center) ++r__;
    if (n  == center) ++r__;
    if (ne == center) ++r__;
    if (w  == center) ++r__;
    if (e  == center) ++r__;
    if (sw == center) ++r__;
    if (s  == center) ++r__;
    if (se == center) ++r__;
    return r__;
  }
}
