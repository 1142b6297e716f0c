/*
 * Integer-divides the sum of src by 9; for example, a sum of 40 gives 4.
 */
package Maps;

import app.codec.ImageUtils;

class AverageCount implements ArrayScore
{
  public final int arrayScore(int[] src)
  {
    return ImageUtils.sumOf(src)/9;
  }
}
