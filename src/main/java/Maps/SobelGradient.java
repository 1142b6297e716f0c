/*
 * Combines the two weighted sums through GeoMath.square2 and truncates the square root to int; the
 * centre value is never used.
 */
package Maps;

/**
 * Sobel gradient magnitude of the neighbourhood.
 */
class SobelGradient implements NeighborhoodScore
{
  public final int neighborhoodScore(int nw, int n, int ne, int w, int center, int e, int sw, int s, int se)
  {
    int dX = nw + 2*n + ne - (sw + 2*s + se);
    int dY = nw + 2*w + sw - (ne + 2*e + se);
    return (int)Math.sqrt(GeoMath.square2(dX) + GeoMath.square2(dY));
  }
}
