package com.cymelia.parc.pda.tokens;

import app.image.BinaryImage;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AnchoredPoint;
import com.cymelia.parc.pda.geometry.AugmentedPoint;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BitmapContour;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.QuadEdge;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

/**
 * Ridge of the Voronoi diagram between two sampled objects.
 */
public class VoronoiRidgeSegment extends SceneNode {

  public BitmapObject startBitmap;

  public BitmapObject endBitmap;

  public float distance;

  public float edgeLength;

  public float angle;

  public Locatable start;

  public Locatable end;

  public transient AnchoredPoint leftFace;

  public transient AnchoredPoint rightFace;

  public FlowFieldObject leftFlow;

  public FlowFieldObject rightFlow;

  public static float influence = 1;

  public static void setInfluence(float influence) {
    VoronoiRidgeSegment.influence = influence;
  }

  public static Bitmap currentBitmap;

  /**
   * Every sampleStep'th point in boundary is used by the Voronoi algorithm.
   */
  public static int sampleStep =5;

  /**
   * Segments found by the last call of buildSegments.
   */
  public static DList/* <VoronoiRidgeSegment> */ridgeSegments = null;

  public static DList unusedSegments = null;

  /**
   * Curves extracted from the current bitmap
   */
  public static DList/* <CurveArray> */bitmapList = null;

  /**
   * Sample points used in Voronoi algorithm
   */
  public static DList/* <AugmentedPoint> */pointList = null;

  public static transient DelaunayTriangulation voronoiDiagram;

  public static float ridgeRatio = 0.5f;

  public static float ridgeWeight = 1;

  public static float histogramScale = 50/TokenCosts.log2(10000);

  public static AngleOrderComparator helper = new AngleOrderComparator();

  public Locatable getStart() {
    return start;
  }

  public Locatable getEnd() {
    return end;
  }

  public AnchoredPoint getLeftFace() {
    return leftFace;
  }

  public AnchoredPoint getRightFace() {
    return rightFace;
  }

  /**
   * Returns the segment's angle, turned by 180 degrees if the object is the
   * segment's start. Logs objects that are neither start nor end.
   */
  public float angleFrom(Object source) {

    float result = angle;

    if (getStart() == source) {
      result = result + (float)Math.PI;
      result = FloatMath.wrapToPi(result);
      return result;
    }

    if (!(getEnd() == source)) {
      Logger.log(decodeString("") + source.toString()
       + decodeString("") + getStart().toString() + decodeString("")
       + getEnd().toString());
    }
    return result;
  }

  public void logSelf() {
    if (startBitmap != null && endBitmap != null) {
      Logger.log(toString() + decodeString("") + startBitmap.toString()
       + " " + endBitmap.toString() + decodeString("") + distance
       + decodeString("") + edgeLength + decodeString("") + angle);
    }
    else if (leftFlow != null && rightFlow != null) {
      Logger.log(toString() + decodeString("") + leftFlow.toString()
       + " " + rightFlow.toString() + decodeString("") + distance
       + decodeString("") + edgeLength + decodeString("") + angle);
    }
    else {
      Logger.log(toString() + decodeString("")
       + decodeString("") + distance + decodeString("") + edgeLength
       + decodeString("") + angle);
    }
  }

  /**
   * Traces the curves in the contour image of the bitmap.
   */
  public static DList extractCurves(Bitmap bitmap) {
    Bitmap source;
    if (bitmap.getImage() instanceof BinaryImage) {
      source = bitmap;
    }
    else {
      source = bitmap.toBinary();
    }
    currentBitmap = source;
    BitmapContour contour = new BitmapContour(source);
    contour.markBoundary(1000);
    BinaryImage image = (BinaryImage)contour.toBitmap().getImage();
    DList curves = CurveArray.traceCurves(image, CurveArray.findEndpoints(image));
    for (Enumeration i = curves.elements(); i.hasMoreElements();) {
      ((CurveArray)i.nextElement()).translate(bitmap.getOffsetX(), bitmap.getOffsetY());
    }
    return curves;
  }

  /**
   * Performs a Voronoi decomposition over points sampled from the bitmap's
   * curves. Each sample point is labelled with the object it belongs to;
   * flow objects without sampled curves enter as single points. The points
   * are triangulated, and each Voronoi edge accepted by addRidgePoints
   * becomes a ridge segment between the two labelled points of its Delaunay
   * edge.
   */
  public static DList buildSegments(Bitmap bitmap, DList flows) {

    Logger.log(decodeString(""));

    // extract curves from the bitmap and reset the flow objects
    DList bitmaps = extractCurves(bitmap);
    bitmapList = bitmaps;
    Logger.log(decodeString("") + bitmaps.size() + decodeString(""));

    DList centers = new DList();
    DList result = new DList();

    // add sample points from each curve
    DList usedItems = new DList();

    for (Enumeration i = flows.elements(); i.hasMoreElements();) {
      BitmapObject field = (BitmapObject)i.nextElement();
      field.reset();
    }

    for (Enumeration i = bitmaps.elements(); i.hasMoreElements();) {
      CurveArray curve = (CurveArray)i.nextElement();
      DList points = createPointsFromCurve(curve, flows, sampleStep,
       usedItems);
      PdaUtils.appendList(centers, points);
    }
    Logger.log(decodeString(""));
    PdaUtils.printList(usedItems);

    // objects without sampled curves enter as single points
    if (usedItems.size() < flows.size()) {
      Logger.log(decodeString("")
       + (flows.size() - usedItems.size()) + decodeString(""));
      for (Enumeration i = flows.elements(); i.hasMoreElements();) {
        BitmapObject item = (BitmapObject)i.nextElement();
        if (!usedItems.contains(item)) {
          Point p = new AugmentedPoint(item.getX(), item.getY());
          p.setData(item);
          centers.add(p);
        }
      }
    }
    pointList = centers;

    Logger.log(decodeString("")
     + centers.size() + decodeString(""));
    DelaunayTriangulation dt = DelaunayTriangulation.create(centers);

    Logger.log(decodeString("")
     + bitmaps.size() + decodeString(""));

    dt.refreshCircumcenters();
    voronoiDiagram = dt;

    // each quad edge takes four consecutive entries
    for (int i = 0; i < dt.size(); i += 4) {
      QuadEdge quad1 = (QuadEdge)dt.elementAt(i);
      QuadEdge quad2 = (QuadEdge)dt.elementAt(i + 1);

      AugmentedPoint v1 = null;
      AugmentedPoint v2 = null;
      boolean bothVertices = quad1.isBothSegmentsActive();
      if (bothVertices) {
        v1 = (AugmentedPoint)quad1.getSegment().getSource();
        v2 = (AugmentedPoint)quad1.getRotatedSegment().getSource();

        float distance = GeometryUtils.distance(v1, v2);
        AnchoredPoint face1 = quad2.getSegment();
        AnchoredPoint face2 = quad2.getRotatedSegment();
        boolean isIncluded = VoronoiRidgeSegment.addRidgePoints(v1, v2,
         distance, face1, face2);

        if (isIncluded) {
          VoronoiRidgeSegment segment = new VoronoiRidgeSegment();
          segment.start = v1;
          segment.end = v2;
          segment.startBitmap = (BitmapObject)v1.getData();
          segment.endBitmap = (BitmapObject)v2.getData();
          segment.leftFace = face1;
          segment.rightFace = face2;
          segment.distance = distance;
          segment.edgeLength = GeometryUtils.distance(face1, face2);

          segment.angle = FloatMath.atan2(v2.getY3() - v1.getY3(), v1.getX3()
           - v2.getX3());
          result.add(segment);
        }
      }
    }
    ridgeSegments = result;
    linkSegments(result);
    updateBitmaps(flows);

    return result;
  }

  /**
   * Keeps only bitmaps whose size exceeds 4.
   */
  public static DList filterFarBitmaps(DList source) {
    DList result = new DList();
    loop: for (Enumeration i = source.elements(); i.hasMoreElements();) {
      Bitmap b = (Bitmap)i.nextElement();
      if (FloatMath.max(b.getWidth(), b.getHeight()) <= 4) {
        continue loop;
      }
      result.add(b);
    }
    return result;
  }

  /**
   * Decides whether the Voronoi edge between the faces f1 and f2 forms a ridge
   * between v1 and v2; faces farther from the midpoint than the allowed
   * distance are pulled closer.
   */
  public static boolean addRidgePoints(AugmentedPoint v1, AugmentedPoint v2,
   float length, Point f1, Point f2) {

    Point testPoint = new Point((v1.getX3() + v2.getX3()) / 2, (v1.getY3() + v2
     .getY3()) / 2);

    if (length < 3) {
      return false;
    }

    if (v1.getP() == v2) {
      return false;
    }

    if (v1.getQ() == v2) {
      return false;
    }

    float maxDistance = ridgeRatio * length;
    float dist1;
    float dist2;
    if ((GeometryUtils.isCounterClockwise((Locatable)f1, v1, v2) && GeometryUtils
     .isCounterClockwise((Locatable)f2, v2, v1))
     || (GeometryUtils.isCounterClockwise((Locatable)f2, v1, v2) && GeometryUtils
      .isCounterClockwise((Locatable)f1, v2, v1))) {
      dist1 = GeometryUtils.distance(f1, testPoint);
      if (dist1 > maxDistance) {
        splitRidge(v1, v2, maxDistance, f1);
      }
      dist2 = GeometryUtils.distance(f2, testPoint);
      if (dist2 > maxDistance) {
        splitRidge(v1, v2, maxDistance, f2);
      }
      return true;
    }
    dist1 = GeometryUtils.distance(f1, testPoint);
    dist2 = GeometryUtils.distance(f2, testPoint);
    if (FloatMath.min(dist1, dist2) < maxDistance) {
      if (dist1 > maxDistance) {
        splitRidge(v1, v2, maxDistance, f1);
      }
      if (dist2 > maxDistance) {
        splitRidge(v1, v2, maxDistance, f2);
      }
      return true;
    }
    return false;
  }

  /**
   * Moves f to the nearer of the two points where the line through v1,
   * turned perpendicular to v1-v2, meets the circle of radius maxLength.
   */
  public static void splitRidge(Locatable v1, Locatable v2, float maxLength,
   Point f) {

    OrientedPoint l = new LSegment(v1, v2);
    Circle c = new Circle(l, maxLength);
    Point v3 = new Point();
    Point v4 = new Point();
    l.setAngle(l.getAngle() + (float)Math.PI / 2);
    GeometryUtils.circleLineIntersections(l, c, v3, v4);

    float d1 = GeometryUtils.squaredDistance(f, v3);
    float d2 = GeometryUtils.squaredDistance(f, v4);

    if (d1 < d2) {
      f.setX(v3.getX3());
      f.setY(v3.getY3());
      return;
    }
    f.setX(v4.getX3());
    f.setY(v4.getY3());
  }

  /**
   * Samples every step'th point of the curve as linked augmented points
   * labelled with the object found at the curve's first point.
   */
  public static DList createPointsFromCurve(CurveArray curve, DList flows,
   int step, DList usedItems) {

    DList list = new DList();

    AugmentedPoint last = null;
    int length = curve.length();
    int i = 0;

    BitmapObject item = BitmapObject.findAt(curve.getPoint(i).getX3(),
     curve.getPoint(i).getY3(), flows);

    if (item == null) {
      return list;
    }

    item.weight += curve.length();

    if (!usedItems.contains(item)) {
      usedItems.add(item);
    }

    for (i = 0; i < length; i += step) {

      AugmentedPoint w1 = new AugmentedPoint(curve.getPoint(i));

      w1.setData(item);

      if (last != null) {
        last.setP(w1);
        w1.setQ(last);
      }
      last = w1;
      list.add(w1);
    }

    // add the curve's last point unless the last sample lies close to it
    if (length - (i - step) > 2) {
      AugmentedPoint w1 = new AugmentedPoint(curve.getPoint(length - 1));
      w1.setData(item);
      if (last != null) {
        last.setP(w1);
        w1.setQ(last);
      }
      last = w1;
      list.add(w1);
    }

    return list;
  }

  /**
   * Updates segments' start and end bitmap objects with the segment.
   */
  public static void linkSegments(DList segments) {

    for (Enumeration i = segments.elements(); i.hasMoreElements();) {
      VoronoiRidgeSegment segment = (VoronoiRidgeSegment)i.nextElement();
      if (segment.startBitmap == segment.endBitmap) {
        segment.startBitmap.addLeftSegment(segment);
      }
      else {
        segment.startBitmap.addSegment(segment);
        segment.endBitmap.addSegment(segment);
      }
    }
  }

  public static void updateBitmaps(DList flows) {

    for (Enumeration i = flows.elements(); i.hasMoreElements();) {
      ((BitmapObject)i.nextElement()).computeRidges();
    }
  }

  /**
   * Returns a histogram over the log2 of the ridge widths, each segment
   * weighted by its edge length.
   */
  public static float[] buildHistogram(DList segments) {

    float[] histogram = new float[50];

    for (Enumeration i = segments.elements(); i.hasMoreElements();) {
      VoronoiRidgeSegment v = (VoronoiRidgeSegment)i.nextElement();
      float realDistance = FloatMath.cos(v.angle) * FloatMath.cos(v.angle)
       + FloatMath.sin(v.angle) * FloatMath.sin(v.angle) * influence
       * influence;
      realDistance = FloatMath.sqrt(realDistance);
      realDistance *= v.distance;

      int histogramIndex = (int)(histogramScale * FloatMath.max(
       0.0f, TokenCosts.log2(realDistance)));

      histogram[histogramIndex] += v.edgeLength;
    }

    return histogram;
  }

  /**
   * Sums the magnitudes of the running sum of second minus first histogram
   * wherever that running sum is negative.
   */
  public static float sumNegativeDeficit(float[] histogram1,
   float[] histogram2) {
    int length = histogram1.length - 1;
    float h2Height = 0;
    float h2TotalHeight = 0;
    float deficit = 0;
    for (int i = 0; i <= length; i++) {

      float diff = histogram2[i] - histogram1[i];

      h2Height += diff;
      if (h2Height < 0) {
        h2TotalHeight += FloatMath.abs(h2Height);
      }
    }
    return h2TotalHeight;
  }

  private static String decodeString(String s) {
    char[] c = s.toCharArray();
    int pad = c.length;
    for (int i=0; i<pad; i++) {
      switch(i%5) {
        case 0: c[i]^= 70;
        break;
        case 1: c[i]^= 30;
        break;
        case 2: c[i]^= 35;
        break;
        case 3: c[i]^= 70;
        break;
        default: c[i]^= 39;
      }
    }
    return new String(c);
  }
}
