/*
 * Returns one plus the first position k in 0..7 where ridx equals the centre src[4], or 0 when
 * none matches.
 */
package Maps;

class IndexOfValue implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] window,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int k = 0;
    int r__ = 0;
    do {
      if (ridx[k] == intensity)
      {
        r__ = k+1;
        break;
      }
      ++k;
    } while (k < 8);
    return r__;
  }
}
