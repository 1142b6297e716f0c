package Maps;

/**
 * Returns 1 when the centre is higher than its lowest neighbour and than the
 * neighbour opposite to that one.
 */
class EdgeDetector implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] window,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int streak = 0;
    boolean fail = true, lower = false, iso = true;
    int valley = intensity, ventry = 0;
    int k = 0;
    do {
      final int value = neighbours[k];
      fail &= intensity >= value;
      lower |= intensity > value && k < 4;
      if (value > intensity) ++streak;
      else streak = 0;
      iso &= streak < 2;
      if (value <= valley) { valley = value; ventry = k; }
    } while (++k < 8);
    ventry = ventry % 8;
    final int low = neighbours[ventry];
    final int opposite = neighbours[(ventry + 4) % 8];
    return intensity > low && intensity > opposite && intensity - low + intensity - opposite > 0 ? 1 : 0;
  }
}
