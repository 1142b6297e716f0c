/*
 * Builds a 4-bit mask of which edge neighbours differ from the centre, ignoring the diagonals;
 * east and south alone give 1|8 = 9.
 */
package Maps;

class DiffMask implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    int r__ = 0;
    if (center != e) r__ |= 1;  // e=0x01
    if (center != n) r__ |= 2;  // n=0x02
    if (center != w) r__ |= 4;  // w=0x04
    if (center != s) r__ |= 8;  // s=0x08
    return r__;
  }
}
