/*
 * Among the even-indexed quad entries not equal to 361, returns the ridx entry at the largest
 * GeoMath.circularDistance360 from the centre. The first entry wins on ties, and the result is 0
 * when the centre is 361.
 */
package Maps;

class BestMatchLookup implements ArrayLookup
{
  public final int arrayLookup(int[] neighbours, int[] skipflags, int[] quad, int[] ridx)
  {
    int center = neighbours[4];
    if (center == 361) return 0;
    int r__ = -1;
    int x = 0;
    for (int i=0; i < 8; i += 2)
    {
      int v = quad[i];
      if (v != 361)
      {
        int d = GeoMath.circularDistance360(center, v);
        if (d > r__) { r__ = d; x = ridx[i]; }
      }
    }
    return x;
  }
}
