/*
 * Scans the ring from index 0 up for the first neighbour that differs from the centre while its
 * predecessor equals it. It returns the predecessor's ridx entry, or 0 if none is found; index 0's
 * predecessor is index 7.
 */
package Maps;

class NeighborLookupForward implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] window,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int k = 0;
    int r__ = 0;
    do {
      final int value = neighbours[k];
      final int prev = neighbours[k == 0 ? 7 : k-1];
      if (prev == intensity && value != intensity)
      {
        r__ = ridx[k == 0 ? 7 : k-1];
        break;
      }
      ++k;
    } while (k < 8);
    return r__;
  }
}
