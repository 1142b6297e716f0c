package Maps;

/**
 * Walks the 8-neighbour ring from the last entry down and returns the
 * {@code ridx} entry after the first neighbour that differs from the centre
 * while the next neighbour, and the even-indexed neighbour two places on,
 * equal the centre.
 */
class NeighborLookupBackwardSkip implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] keyids,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int k = 7;
    int r__ = 0;
    do {
      final int value = neighbours[k];
      final int next = neighbours[k == 7 ? 0 : k+1];
      final int skip = k > 5 ? k-6 : k+2;
      if (next == intensity && (skip % 2 == 0 ? neighbours[skip] : intensity) == intensity && value != intensity)
      {
        r__ = ridx[k == 7 ? 0 : k+1];
        break;
      }
      --k;
    } while (k >= 0);
    return r__;
  }
}
