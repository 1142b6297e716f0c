/*
 * Returns the ridx entry of the largest positive even-indexed quad value that differs from the
 * centre. It searches the odd indices only when that first pass yields 0, keeping the best value
 * found so far as the threshold.
 */
package Maps;

class MaxValueLookup implements ArrayLookup
{
  public final int arrayLookup(int[] neighbours, int[] skipflags, int[] quad, int[] ridx)
  {
    int center = neighbours[4];
    int r__ = 0;
    int x = 0;
    for (int i=0; i < 8; i += 2)
    {
      int v = quad[i];
      if (v != center && v > r__) { r__ = v; x = ridx[i]; }
    }
    if (x != 0) return x;
    // fall back to the odd-indexed neighbours
    for (int i=1; i < 8; i += 2)
    {
      int v = quad[i];
      if (v != center && v > r__) { r__ = v; x = ridx[i]; }
    }
    return x;
  }
}
