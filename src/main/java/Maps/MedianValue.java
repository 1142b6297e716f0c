/*
 * Sorts via ImageUtils.sortInts, then returns src[length/2]; for nine entries that is index 4.
 */
package Maps;

import app.codec.ImageUtils;

class MedianValue implements ArrayScore
{
  public final int arrayScore(int[] src)
  {
    ImageUtils.sortInts(src);
    return src[src.length/2];
  }
}
