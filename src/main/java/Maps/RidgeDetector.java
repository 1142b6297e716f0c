package Maps;

/**
 * Returns 1 if the centre is higher than both members of some pair of
 * opposite neighbours.
 */
class RidgeDetector implements ArrayLookup
{
  @Override
public final int arrayLookup(final int[] src, final int[] window,
    final int[] neighbours, final int[] ridx)
  {
    final int intensity = src[4];
    int r__ = 0;
    boolean fail = true;
    boolean gt = false;
    int k = 0;
    do {
      final int value = neighbours[k];
      final int opposite = neighbours[(k + 4) % 8];
      r__ = r__ | (intensity > value && intensity > opposite && intensity - value + intensity - opposite > 0 ? 1 : 0);
      fail = fail & (intensity >= value && intensity >= opposite);
      gt = gt | (intensity > value);
    } while (++k < 8);
    return r__ != 0 ? 1 : 0;
  }
}
