/*
 * Holds tunable numbers for contour maps, with defaults filled in by the constructor; ContourMap
 * reads previousWeight and currentWeight to smooth headings along a contour.
 */
package Maps;

import java.io.Serializable;

public class MapParameters
  implements Serializable
{

    public MapParameters()
    {
      // The weights 0.125 and 0.875 sum to one, so ContourMap's smoothed heading is a weighted
      // average: heading 0 with a new angle of 1 gives 0.875.
      this.previousWeight = 0.125F;

      this.currentWeight = 0.875F;

      this.maxIterations = 200;

      this.scale = 4.0F;

      this.samplesPerCurve = 10;

      this.tolerance = 0.5F;

      this.sigma = 3.0F;

      this.baseWidth = 25.0F;

      this.baseHeight = 30.0F;

      this.curvatureWeight = 2.0F;

      this.lengthWeight = 2.0F;

      this.energyWeight = 2.0F;

      this.offsetX = 0;

      this.offsetY = 0;

      // Derived once here, so 25 × 4 = 100 and 30 × 4 = 120; later changes to scale or the base
      // sizes do not update these.
      this.scaledWidth = (this.baseWidth * this.scale);

      this.scaledHeight = (this.baseHeight * this.scale);

      this.borderWidth = 10;

      this.borderHeight = 5;

      this.smooth = true;

      this.closed = true;
    }
  static final long serialVersionUID = -2776908563209503099L;
  public float lengthWeight;
  public float curvatureWeight;
  public float energyWeight;
  public float baseWidth;
  public float baseHeight;
  public float scaledWidth;
  public float scaledHeight;
  public int offsetX;
  public int offsetY;
  public float previousWeight;
  public float currentWeight;
  public int maxIterations;
  public float scale;
  public int samplesPerCurve;
  public float tolerance;
  public float sigma;
  public int borderWidth;
  public int borderHeight;
  public boolean smooth;
  public boolean closed;
}
