/*
 * Scores a 3×3 window by the largest GeoMath.circularDistance360 from the centre to any of its
 * eight neighbours. Cells equal to 361 take no part, and a centre of 361 returns -1 at once.
 */
package Maps;

/**
 * Maximum circular distance from a cell to all valid neighbours (8-neighbourhood version).
 */
class MaxNeighborDistance8 implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    if (center == 361) return -1;
    // Starts at -1 and changes only through Math.max, so the result stays -1 when every neighbour
    // is 361.
    int r__ = -1;
    if (n  != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, n));
    if (w  != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, w));
    if (e  != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, e));
    if (s  != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, s));
    if (nw != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, nw));
    if (ne != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, ne));
    if (sw != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, sw));
    if (se != 361) r__ = Math.max(r__, GeoMath.circularDistance360(center, se));
    return r__;
  }
}
