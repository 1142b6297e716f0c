package Maps;

/**
 * Returns the maximum absolute difference from the centre of a 3×3 array.
 */
class MaxAbsDeviation implements ArrayScore
{
  @Override
public final int arrayScore(final int[] src)
  {
    final int intensity = src[4];
    int k = 8;
    int r__ = 0;
    do {
      final int y = Math.abs(src[k]-intensity);
      if (y > r__) r__ = y;
    } while (--k >= 0);
    return r__;
  }
}
