package Maps;

/**
 * Walks the 8-neighbour ring from the first entry up and returns the
 * {@code ridx} entry before the first neighbour that differs from the centre
 * while the previous neighbour, and the even-indexed neighbour two places
 * back, equal the centre.
 */
class NeighborLookupForwardSkip implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] keyids,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int k = 0;
    int r__ = 0;
    do {
      final int value = neighbours[k];
      final int prev = neighbours[k == 0 ? 7 : k-1];
      final int skip = k < 2 ? k+6 : k-2;
      if (prev == intensity && (skip % 2 == 0 ? neighbours[skip] : intensity) == intensity && value != intensity)
      {
        r__ = ridx[k == 0 ? 7 : k-1];
        break;
      }
      ++k;
    } while (k < 8);
    return r__;
  }
}
