/*
 * Reads the centre src[4] before ImageUtils.sortInts reorders src, then looks up its last index.
 */
package Maps;

import app.codec.ImageUtils;

class LookupIndex implements ArrayScore
{
  @Override
public final int arrayScore(final int[] src)
  {
    final int intensity = src[4];
    ImageUtils.sortInts(src);
    return ImageUtils.lastIndexOfValue(src, intensity);
  }
}
