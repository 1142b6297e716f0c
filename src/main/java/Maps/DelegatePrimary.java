/*
 * Scores an array by delegating entirely to ImageUtils.maxOf.
 */
package Maps;

import app.codec.ImageUtils;

class DelegatePrimary implements ArrayScore
{
  public final int arrayScore(int[] a) { return ImageUtils.maxOf(a); }
}
