/*
 * Scores an array by delegating entirely to ImageUtils.minOf.
 */
package Maps;

import app.codec.ImageUtils;

class DelegateSecondary implements ArrayScore
{
  public final int arrayScore(int[] src) { return ImageUtils.minOf(src); }
}
