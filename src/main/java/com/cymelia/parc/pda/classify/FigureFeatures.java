/*
 * Computes a fixed vector of shape features for one figure, either from a ConnectedFigure2 by
 * walking its outer contour or from a ContourMap whose measures are already stored, and
 * fromFigures applies the figure path to each non-null entry of an array. Both compute methods
 * overwrite every public instance field, divide lengths by the array width and areas by its
 * square, and call computeContrast early because the count it writes into cnt[0] feeds the later
 * area differences. The static sizeLimit, read at the start of computeFeatures, decides which
 * spines and junction branches are counted.
 */
package com.cymelia.parc.pda.classify;

import Maps.ContourMap;
import Maps.CurveConverter;

import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.FloatMath;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class FigureFeatures implements Serializable {

  // Feature Vector
  public float ratio, density, contrast;
  /**
   * Despite their names, width and height receive a turning measure and a compactness ratio, not
   * figure dimensions.
   */
  public float width, height;
  public float length, distance;
  public int pointCount;
  public int startCount, endCount;
  public float totalCount;
  public float meanLength, meanWidth, sumCount;
  public int flags;
  public int segmentCount;
  public float ratioLow;
  public int childCount;
  public float ratioHigh;
  public float areaNorm, momentNorm;
  public float spread, spreadRatio;
  public static String[] labels = new String[] { decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode("") };

  public static int sizeLimit = 5; // The size threshold between taking into account extra long
                                   // structures when extracting features and not.

  public static int getSizeLimit() {
    return sizeLimit;
  }

  static final long serialVersionUID = -8307737749063846285L;

  public static boolean enabled;

  /**
   * Extracts the features from a contour map.
   *
   * @param map the contour map
   * @param width the figure array width
   * @param height the figure array height
   */
  public void computeContourFeatures(ContourMap map, int width, int height) {
    int[] cnt = new int[1];
    // Lengths are divided by the width and areas by its square; with width 100, an area of 2500
    // gives ratio 0.25.
    float scale = width;
    float widthSq = width * width;
    float area = map.area;
    ratio = area / widthSq;
    density = map.length / scale;
    contrast = map.getRegion().computeContrast(cnt);
    // Curvature and compactness are taken as stored in the map rather than recomputed from the
    // contour.
    this.width = map.curvature;
    this.height = map.compactness;
    length = FloatMath.sqrt(map.boundsHeight * map.boundsHeight + map.boundsWidth * map.boundsWidth)
        / scale;
    distance = FloatMath.min(FloatMath.min(height - map.maxX, map.minX),
        FloatMath.min(width - map.maxY, map.minY)) / scale;

    // Unlike computeFeatures, every spine is counted here whatever its length.
    if (map.getSpines() != null) {
      pointCount = map.getSpines().size();
      totalCount = 0;
      sumCount = 0;
      for (Enumeration e = map.getSpines().elements(); e.hasMoreElements();) {
        int n = ((CurveArray) e.nextElement()).getPointCount();
        totalCount += n;
        sumCount += n;
      }
      sumCount /= map.length;
      totalCount /= scale;
    } else {
      pointCount = 0;
      totalCount = 0f;
      sumCount = 0f;
    }

    startCount = map.getBranchCount();
    endCount = map.getEndCount();
    meanLength = map.getSkeletonLength() / scale;
    meanWidth = map.getSkeletonLength() / map.length;
    flags = map.getFlagSet().getValue();
    // The first curve array is the outer contour, so this is the number of inner contours.
    segmentCount = map.getCurveArrays().size() - 1;
    ratioLow = FloatMath.max(0.0f, (area - cnt[0]) / widthSq);
    ratioHigh = FloatMath.max(0.0f, (area - cnt[0]) / area);

    // Sum over the inner contours
    childCount = 0;
    if (segmentCount != 0) {
      Enumeration e = map.getCurveArrays().elements();
      // Skips the outer contour so that only inner ones contribute to childCount.
      e.nextElement();
      while (e.hasMoreElements()) {
        MCCCCurveArray tmp = (MCCCCurveArray) e.nextElement();
        childCount += CurveConverter.fromContour(tmp).getValue();
      }
    }

    float[] fs = ((MCCCCurveArray) map.getCurveArrays().elementAt(0)).getOutline()
        .getAreaAndPerimeter();
    float contourArea = FloatMath.abs(fs[0]);
    float perimeter = fs[1];
    areaNorm = contourArea / widthSq;
    momentNorm = perimeter * perimeter / (12.566371f * contourArea);
    spread = (contourArea - cnt[0]) / widthSq;
    spreadRatio = FloatMath.max(0.0f, (contourArea - cnt[0]) / contourArea);
  }

  /**
   * Extracts the features for each figure in the array.
   * 
   * @param figures the figure array
   * @param width the figure array width
   * @param height the figure array height
   * @return the features
   */
  public static FigureFeatures[] fromFigures(ConnectedFigure2[] figures, int width, int height) {
    // Null figures leave a null slot at the same index, so callers must check entries before use.
    FigureFeatures[] ff = new FigureFeatures[figures.length];
    for (int i = 0; i < figures.length; i++) {
      if (figures[i] != null) {
        FigureFeatures f = new FigureFeatures();
        f.computeFeatures(figures[i], width, height);
        ff[i] = f;
      }
    }
    return ff;
  }

  /**
   * Extracts the features for a given figure.
   * @param f the figure
   * @param width the figure array width (usu. bitmap)
   * @param height the figure array height (usu. bitmap)
   */
  public void computeFeatures(ConnectedFigure2 f, int width, int height) {
    // A negative limit means every spine and junction is counted without looking at branch
    // lengths.
    int pdc = getSizeLimit();

    // Compute curvature, length and angular spread along the outer contour
    CurveArray ca = (CurveArray) f.getContours().elementAt(0);
    int max = ca.getPointCount();
    float curve = 0f;
    Point[] p = ca.getPoints();
    float lastx = p[0].getX3(), lasty = p[0].getY3();
    float l = 0, spread = 0;
    float xc = lastx, yc = lasty;
    float lastnd = 2.36f;
    float nd;

    // Runs to i == max inclusive so the last step goes back to p[0] and closes the polygon.
    for (int i = 1; i <= max; i++) {
      if (i < max) {
        xc = p[i].getX3();
        yc = p[i].getY3();
      } else {
        xc = p[0].getX3();
        yc = p[0].getY3();
      }

      float x = xc - lastx;
      float y = yc - lasty;

      // This reduces to lastx*yc - xc*lasty, the shoelace term; for the unit square
      // (0,0),(1,0),(1,1),(0,1) the terms sum to 2, giving area 1 below.
      curve += xc * y - x * yc;
      l += (float) Math.sqrt(x * x + y * y);
      // Smoothed direction of travel
      nd = .125f * lastnd + .875f * normalizeAngle((float) Math.atan2(y, x), lastnd, false);
      float d = nd - lastnd;
      spread += d * d;
      lastx = xc;
      lasty = yc;
      lastnd = nd;
    }

    // Bounding box
    float minX = f.getLeft(), minY = f.getTop(), maxX = f.getRight(), maxY = f.getBottom();
    float boundsWidth = maxX - minX;
    float boundsHeight = maxY - minY;

    int cnt[] = new int[1];
    float scale = width;
    float widthSq = width * width;
    float area = Math.abs(curve / 2.0f);
    ratio = area / widthSq;
    density = l / scale;
    contrast = f.getRegion().computeContrast(cnt);
    // Squared heading changes, offset and averaged per contour point and scaled by 100, measure
    // how much the outline turns.
    this.width = 100.0f * ((spread - 0.5f) / max);
    // Perimeter squared over 4 pi times area is 1 for a circle and grows for elongated shapes; a
    // unit square gives 16 / 12.566 = 1.27.
    this.height = l * l / (12.566371f * area);
    // Compute the bounding box diagonal
    length = FloatMath.sqrt(boundsHeight * boundsHeight + boundsWidth * boundsWidth) / scale;
    // Compute the distance to the nearest boundary
    distance = FloatMath.min(FloatMath.min(width - maxX, minX), FloatMath.min(height - maxY, minY))
        / scale;

    // Count spines of at least pdc points (all of them when pdc is negative)
    if (f.getSpines() != null) {
      if (pdc < 0) {
        pointCount = f.getSpines().size();
      } else {
        pointCount = 0;
        Vector spines = f.getSpines();
        for (int j = 0; j < spines.size(); j++) {
          // With a limit of 5 and spines of 3, 5 and 8 points, pointCount becomes 2; totalCount
          // below still sums the points of all spines.
          if (((Spine) spines.elementAt(j)).getPointCount() >= pdc) {
            pointCount++;
          }
        }
      }
      totalCount = 0;
      sumCount = 0;
      for (Enumeration e = f.getSpines().elements(); e.hasMoreElements();) {
        int n = ((CurveArray) e.nextElement()).getPointCount();
        totalCount += n;
        sumCount += n;
      }
      sumCount /= l;
      totalCount /= scale;
    } else {
      pointCount = 0;
      totalCount = 0f;
      sumCount = 0f;
    }

    // Compute start and end counts
    endCount = 0;
    if (pdc < 0) {
      startCount = f.getJunctions() != null ? f.getJunctions().size() : 0;
    } else {
      startCount = 0;
      Vector jns = f.getJunctions();
      if (jns != null) {
        for (int j = 0; j < jns.size(); j++) {
          // Two or more qualifying branches make a start, exactly one makes an end, and zero
          // leaves the junction uncounted.
          int branches = ((Junction) jns.elementAt(j)).countBranches(pdc);
          if (branches >= 2) {
            startCount++;
          } else if (branches == 1) {
            endCount++;
          }
        }
      }
    }
    if (pdc < 0) {
      endCount = f.getEndJunctions() != null ? f.getEndJunctions().size() : 0;
    } else {
      Vector jns = f.getEndJunctions();
      if (jns != null) {
        for (int j = 0; j < jns.size(); j++) {
          if (((Junction) jns.elementAt(j)).countBranches(pdc) > 0) {
            endCount++;
          }
        }
      }
    }

    // The skeleton length is truncated to a whole number before scaling.
    int skeleton = (int) f.getSkeletonLength();
    meanLength = skeleton / scale;
    meanWidth = skeleton / l;
    flags = f.getFlagSet().getValue();
    segmentCount = f.getContours().size() - 1;
    // cnt[0] was filled by computeContrast above; the result is clamped so it never goes below
    // zero.
    ratioLow = FloatMath.max(0.0f, (area - cnt[0]) / widthSq);
    ratioHigh = FloatMath.max(0.0f, (area - cnt[0]) / area);

    // Sum over the inner contours
    childCount = 0;
    if (segmentCount != 0) {
      Enumeration e = f.getContours().elements();
      // Skips the outer contour so that only inner contours add to childCount.
      e.nextElement();
      while (e.hasMoreElements()) {
        CurveArray tmp = (CurveArray) e.nextElement();
        childCount += CurveConverter.fromCurve(tmp, true).getValue();
      }
    }

    /* Compute contour area and compactness */
    float[] fs = ((CurveArray) f.getContours().elementAt(0)).getPolygon().getAreaAndPerimeter();
    // The sign of the polygon area depends on traversal direction, so only its magnitude is used.
    float contourArea = FloatMath.abs(fs[0]);
    float perimeter = fs[1];
    areaNorm = contourArea / widthSq;
    momentNorm = perimeter * perimeter / (12.566371f * contourArea);
    // Written through this because the local spread from the contour walk hides the field; unlike
    // spreadRatio it is not clamped at zero.
    this.spread = (contourArea - cnt[0]) / widthSq;
    spreadRatio = FloatMath.max(0.0f, (contourArea - cnt[0]) / contourArea);
  }

  // Shifts angle a1 by whole turns until it lies within pi of a2
  float normalizeAngle(float a1, float a2, boolean b) {
    // Example: a1 = 3.0 and a2 = -3.0 differ by 6, so a1 drops by one turn to -3.283, which lies
    // 0.283 from a2 and is returned.
    float ta = Math.abs(a1 - a2);
    if ((ta != Math.PI) || (!b)) {
      if (ta <= 3.1416f) {
        return a1;
      }
      if (a1 > a2) {
        return normalizeAngle(a1 - 6.2831855f, a2, false);
      }
      return normalizeAngle(a1 + 6.2831855f, a2, false);
    }
    // Reached only when b is set and the difference equals pi exactly, in which case a2 itself is
    // returned.
    return a2;
  }


  // XOR-decodes an obfuscated string constant
  private static String decode(String stringForDecoding) {
    char[] chars = stringForDecoding.toCharArray();
    int i = 0, len = chars.length;

    do {
      chars[i] ^= (((i % 5 == 0) ? 84 : (((i % 5 == 1) ? 39 : (((i % 5 == 2) ? 74 : (((i % 5 == 3) ?
          45 : 4))))))));
      i++;
    } while (i < len);

    return new String(chars);
  }
}
