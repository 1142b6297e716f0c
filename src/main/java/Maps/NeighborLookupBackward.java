/*
 * Scans the ring from index 7 down to 0 for the first neighbour that differs from the centre while
 * its successor equals it. It returns that successor's ridx entry, or 0 if none is found; index
 * 7's successor is index 0.
 */
package Maps;

class NeighborLookupBackward implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] window,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int k = 7;
    int r__ = 0;
    do {
      final int value = neighbours[k];
      final int next = neighbours[k == 7 ? 0 : k+1];
      if (next == intensity && value != intensity)
      {
        r__ = ridx[k == 7 ? 0 : k+1];
        break;
      }
      --k;
    } while (k >= 0);
    return r__;
  }
}
