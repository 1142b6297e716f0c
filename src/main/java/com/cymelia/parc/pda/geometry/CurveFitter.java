/*
 * Fits simple shapes to the points a CurveCursor yields: a mean point, an oriented point along the
 * major axis, an oriented bounding pose, a circle or circular arc, and a simplified polyline. Most
 * fits start the same way: centroidInto gives the mean, accumulateCovariance sums second moments
 * around it, and principalAngle turns those sums into an axis angle, with y measured upward by
 * flipping screen y. fitArc chooses between fitArcByEndpoints, which builds an arc from a
 * quadratic fit along that axis, and fitArcFromCircle, which uses the least-squares circle of
 * fitCircle. simplifyPath repeatedly calls splitErrorSegment and pathError on one shared Path of
 * IndexedPoints. Loops guarded by GeometryDataObject.flag run as plain read-until-empty loops when
 * that flag is zero.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DListIterator_pda;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.TokenCosts;

import java.util.Enumeration;

public class CurveFitter
{
  /**
   * Mutable and shared by every caller; isStraightSegment returns true once the middle point's
   * offset from the chord exceeds this fraction of the chord length, so changing it changes how
   * fitArc chooses for all later fits.
   */
  static public float ratioThreshold;
  static public final float scale = 1f * TokenCosts.baseScale;
  
  static
  {
    ratioThreshold = 0.35F;
  }
  
  /**
   * Averages the x and y of every point read from a clone of the cursor; with flag zero the loop
   * alternates a hasMoreElements check and a read, and returns the mean once the check fails. An
   * empty cursor gives 0f/0, so both coordinates are NaN. Example: (0,0), (2,0), (4,6) gives
   * (2,2).
   */
  static public Point centroid(CurveCursor paramCurveCursor)
  {
    int i = GeometryDataObject.flag;
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    float f1 = 0.0F;
    float f2 = 0.0F;
    int j = 0;
    boolean bool = i == 0;
    while (true)
    {
      Locatable localLocatable;
      if (bool)
      {
        if (localEnumeration.hasMoreElements())
        {
          bool = false;
          continue;
        }
        localLocatable = new Point(f1 / j, f2 / j);
        if (i == 0) {
          return (Point)localLocatable;
        }
      }
      else
      {
        localLocatable = (Locatable)localEnumeration.nextElement();
      }
      f1 += localLocatable.getX3();
      f2 += localLocatable.getY3();
      j++;
      bool = true;
    }
  }
  
  /**
   * Same averaging as centroid, but the mean is written into paramPoint, so callers can pass an
   * OrientedPoint or Pose and keep its other fields; that point then serves as the reference for
   * later covariance sums.
   */
  static public void centroidInto(CurveCursor paramCurveCursor, Point paramPoint)
  {
    int i = GeometryDataObject.flag;
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    float f1 = 0.0F;
    float f2 = 0.0F;
    int j = 0;
    boolean bool = i == 0;
    while (true)
    {
      Locatable localLocatable;
      if (bool)
      {
        if (localEnumeration.hasMoreElements())
        {
          bool = false;
          continue;
        }
        paramPoint.setX(f1 / j);
        localLocatable = paramPoint;
        if (i == 0)
        {
          paramPoint.setY(f2 / j);
          return;
        }
      }
      else
      {
        localLocatable = (Locatable)localEnumeration.nextElement();
      }
      f1 += localLocatable.getX3();
      f2 += localLocatable.getY3();
      j++;
      bool = true;
    }
  }
  
  /**
   * The covariance is summed after centroidInto because its offsets are taken from the mean that
   * call writes into the point.
   */
  static public OrientedPoint rejectPoint(CurveCursor paramCurveCursor)
  {
    OrientedPoint localOrientedPoint = new OrientedPoint(0.0F, 0.0F, 0.0F);
    centroidInto(paramCurveCursor, localOrientedPoint);
    float[] arrayOfFloat = new float[3];
    accumulateCovariance(paramCurveCursor, localOrientedPoint, arrayOfFloat);
    localOrientedPoint.setAngle(principalAngle(arrayOfFloat));
    return localOrientedPoint;
  }
  
  // Sums {xx, xy, yy} of the offsets from the given point, with y pointing up.
  static public void accumulateCovariance(CurveCursor paramCurveCursor, Locatable paramLocatable, float[] paramArrayOfFloat)
  {
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    float f1 = paramLocatable.getX3();
    float f2 = paramLocatable.getY3();
    // Cleared first, so a reused array carries no sums from an earlier call; an empty cursor
    // leaves all three at zero.
    paramArrayOfFloat[0] = 0.0F;
    paramArrayOfFloat[1] = 0.0F;
    paramArrayOfFloat[2] = 0.0F;
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if (!localEnumeration.hasMoreElements()) {
          return;
        }
        bool = false;
        continue;
      }
      Locatable localLocatable = (Locatable)localEnumeration.nextElement();
      float f6 = localLocatable.getX3() - f1;
      // Reversed subtraction flips screen y so that positive offsets point up.
      float f7 = f2 - localLocatable.getY3();
      paramArrayOfFloat[0] += f6 * f6;
      paramArrayOfFloat[1] += f6 * f7;
      paramArrayOfFloat[2] += f7 * f7;
      bool = true;
    }
  }
  
  // Angle of the major axis of the covariance sums {xx, xy, yy}.
  static public float principalAngle(float[] paramArrayOfFloat)
  {
    // f3 is the trace and f4 the square root of trace² − 4·det, so f5 is the larger eigenvalue;
    // e.g. {2, 0, 0} from points on the x axis gives f3 = 2, f4 = 2, f5 = 2.
    float f3 = paramArrayOfFloat[0] + paramArrayOfFloat[2];
    float f4 = FloatMath.sqrt(f3 * f3 - 4.0F * (paramArrayOfFloat[0] * paramArrayOfFloat[2] - paramArrayOfFloat[1] * paramArrayOfFloat[1]));
    float f5 = FloatMath.max(f3 + f4, f3 - f4) / 2.0F;
    // f6 and f7 are the row sums of the matrix minus f5; in the {2, 0, 0} example they are 0 and
    // −2, the else branch keeps f2 = −2, and the result is atan2(0, 1).
    float f6 = paramArrayOfFloat[0] + paramArrayOfFloat[1] - f5;
    float f7 = paramArrayOfFloat[1] + paramArrayOfFloat[2] - f5;
    float f1 = f6;
    float f2;
    // Both row sums near zero relative to f5 happens when the eigenvector lies along (1, 1); e.g.
    // {2, 2, 2} from a 45° line gives f6 = f7 = 0, so with flag zero f2 = −f6 = 0 and the fallback
    // below applies.
    if ((f5 != 0.0F) && (FloatMath.abs(f6) / f5 < 1.0E-5F & FloatMath.abs(f7) / f5 < 1.0E-5F))
    {
      f2 = -f6;
      if (GeometryDataObject.flag != 0) {
        f2 = f7;
      }
    }
    else
    {
      f2 = f7;
    }
    // Fallback uses the first row of the matrix minus f5: for {2, 2, 2} it gives f1 = 2, f2 = −2,
    // so atan2 receives two equal positive values, a 45° angle.
    if ((f1 == 0.0F) && (f2 == 0.0F))
    {
      f1 = paramArrayOfFloat[1];
      f2 = paramArrayOfFloat[0] - f5;
    }
    // When all points coincide every sum and f5 are zero, so f1 and f2 both end up zero; the tiny
    // f2 keeps f8 above zero and avoids 0/0.
    if (f2 == 0.0F) {
      f2 = 1.0E-8F;
    }
    float f8 = FloatMath.sqrt(f1 * f1 + f2 * f2);
    return FloatMath.atan2(f1 / f8, -f2 / f8);
  }
  
  static public Pose fitPose(CurveCursor paramCurveCursor)
  {
    return fitPoseTo(paramCurveCursor, null);
  }
  
  /**
   * Builds an oriented bounding box: the pose starts at the mean with its angle taken from the
   * principal axis and the start-to-end direction, each point is expressed in that frame, and the
   * box extents become the length along the axis and the scaled length across it.
   */
  static public Pose fitPoseTo(CurveCursor paramCurveCursor, Node2 paramNode2)
  {
    int i = GeometryDataObject.flag;
    Point localPoint = new Point();
    CurveCursor localCurveCursor = (CurveCursor)paramCurveCursor.clone();
    Pose localPose = new Pose();
    // Sentinel bounds; with an empty cursor they survive the loop and both lengths come out as
    // −19999998.
    float f1 = 9999999.0F;
    float f2 = -9999999.0F;
    float f3 = 9999999.0F;
    float f4 = -9999999.0F;
    // These run before the loop below, which calls nextElement on paramCurveCursor itself rather
    // than on a clone, so the caller's cursor is advanced through to its end.
    centroidInto(paramCurveCursor, localPose);
    float[] arrayOfFloat = new float[3];
    accumulateCovariance(paramCurveCursor, localPose, arrayOfFloat);
    float f5 = principalAngle(arrayOfFloat);
    Locatable localLocatable1 = paramCurveCursor.getStartPoint();
    Locatable localLocatable2 = paramCurveCursor.getEndPoint();
    float f6;
    // Equal endpoints give no chord direction, so with flag zero the angle is 0; otherwise it is
    // the start-to-end direction with screen y flipped.
    if ((localLocatable1.getX3() == localLocatable2.getX3()) && (localLocatable1.getY3() == localLocatable2.getY3()))
    {
      f6 = 0.0F;
      if (i != 0) {
        f6 = FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
      }
    }
    else
    {
      f6 = FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
    }
    localPose.setAngle(GeometryUtils.halfTurnAngle(f5, f6));
    boolean bool = i == 0;
    while (true)
    {
      Locatable localLocatable3;
      if (bool)
      {
        if (paramCurveCursor.hasMoreElements())
        {
          bool = false;
          continue;
        }
        // The box midpoint in the local frame is rotated back and added to the mean, moving the
        // pose to the box centre; e.g. angle 0 with an x extent of −2..4 gives length 6 and shifts
        // x by 1.
        localPose.setLength(f2 - f1);
        localPose.setScaledLength(f4 - f3);
        float f7 = (f2 + f1) / 2.0F;
        float f8 = (f4 + f3) / 2.0F;
        localPose.setX(localPose.getX3() + f7 * FloatMath.cos(localPose.getAngle()) + f8 * FloatMath.sin(localPose.getAngle()));
        localPose.setY(localPose.getY3() - f7 * FloatMath.sin(localPose.getAngle()) + f8 * FloatMath.cos(localPose.getAngle()));
        localLocatable3 = localPose;
        if (i == 0) {
          return localPose;
        }
      }
      else
      {
        localLocatable3 = (Locatable)paramCurveCursor.nextElement();
      }
      GeometryUtils.toLocalFrame(localPose, localLocatable3, localPoint);
      f1 = FloatMath.min(f1, localPoint.getX3());
      f2 = FloatMath.max(f2, localPoint.getX3());
      f3 = FloatMath.min(f3, localPoint.getY3());
      f4 = FloatMath.max(f4, localPoint.getY3());
      bool = true;
    }
  }
  
  /**
   * Uses the circle fit when isStraightSegment reports true (middle point well off the chord, or
   * chord not the longest side) or when there are exactly three points; every other cursor goes
   * through fitArcByEndpoints.
   */
  static public Arc fitArc(CurveCursor paramCurveCursor)
  {
    if (!isStraightSegment(paramCurveCursor) && paramCurveCursor.getCount() != 3) {
      return fitArcByEndpoints(paramCurveCursor);
    }
    return fitArcFromCircle(paramCurveCursor);
  }
  
  /**
   * Returns true when the start–end distance is shorter than either distance to the middle point,
   * or when the middle point's offset from the chord exceeds ratioThreshold times the chord.
   * Example: start (0,0), middle (5,4), end (10,0): the chord is longest and 4/10 = 0.4 > 0.35, so
   * true.
   */
  static public boolean isStraightSegment(CurveCursor paramCurveCursor)
  {
    Locatable localLocatable1 = paramCurveCursor.getStartPoint();
    Locatable localLocatable2 = paramCurveCursor.getMiddlePoint();
    Locatable localLocatable3 = paramCurveCursor.getEndPoint();
    float f1 = GeometryUtils.squaredDistance(localLocatable1, localLocatable2);
    float f2 = GeometryUtils.squaredDistance(localLocatable1, localLocatable3);
    float f3 = GeometryUtils.squaredDistance(localLocatable2, localLocatable3);
    if ((f2 < f1) || (f2 < f3)) {
      return true;
    }
    float f4 = FloatMath.atan2(localLocatable1.getY3() - localLocatable3.getY3(), localLocatable3.getX3() - localLocatable1.getX3());
    float f5 = GeometryUtils.distance(localLocatable1, localLocatable3);
    // distance of the middle point from the chord, relative to the chord length
    float f6 = GeometryUtils.pointLineDistance(localLocatable1.getX3(), localLocatable1.getY3(), f4, localLocatable2.getX3(), localLocatable2.getY3());
    float f7 = f6 / f5;
    if (f7 > ratioThreshold) {
      return true;
    }
    return false;
  }
  
  /**
   * Takes a centre on the principal axis from fitArcCenter, doubles the quadratic term from
   * refineArcCenter into a signed curvature, then places the circle one radius from that centre,
   * perpendicular to the axis.
   */
  static public Arc fitArcByEndpoints(CurveCursor paramCurveCursor)
  {
    Arc localArc1 = new Arc();
    fitArcCenter(paramCurveCursor, localArc1);
    float f1 = localArc1.getAngle();
    float f2 = refineArcCenter(paramCurveCursor, localArc1) * 2.0F;
    Locatable localLocatable1 = paramCurveCursor.getStartPoint();
    Locatable localLocatable2 = paramCurveCursor.getEndPoint();
    // Near-zero curvature is treated as a straight run: sweep 0 and a length equal to the chord.
    if (FloatMath.abs(f2) < 1.0E-7F)
    {
      localArc1.setSweep(0.0F);
      localArc1.setLength(GeometryUtils.distance(localLocatable1, localLocatable2));
      return localArc1;
    }
    // Radius is the inverse curvature, e.g. 0.2 gives 5; f4 chooses which side of the axis the
    // circle centre lies on.
    float f3 = 1.0F / FloatMath.abs(f2);
    float f4 = FloatMath.sign(f2);
    float f5 = localArc1.getCenterX() - f3 * FloatMath.sin(localArc1.getAngleCopy()) * f4;
    float f6 = localArc1.getCenterY() - f3 * FloatMath.cos(localArc1.getAngleCopy()) * f4;
    float f7 = FloatMath.atan2(f6 - localLocatable1.getY3(), localLocatable1.getX3() - f5);
    float f8 = FloatMath.atan2(f6 - localLocatable2.getY3(), localLocatable2.getX3() - f5);
    // GeometryUtils.nearestAngleRec adjusts the end angle against the start angle before the span
    // f10 − f11 is taken from them.
    float f9 = GeometryUtils.nearestAngleRec(f8, f7, 0);
    float f10 = FloatMath.max(f7, f9);
    float f11 = FloatMath.min(f7, f9);
    float f12 = (f10 + f11) / 2.0F;
    // The tangent at the mid-angle is a quarter turn from the radius direction, on the side given
    // by the curvature sign.
    float f14 = f12 + f4 * 1.5707964F;
    float f15 = GeometryUtils.nearestAngleRec(f14, f1, 1);
    // The arc's centre point moves onto the circle at the mid-angle; length is radius times span
    // and sweep carries the curvature sign.
    float f16 = f5 + f3 * FloatMath.cos(f12);
    float f17 = f6 - f3 * FloatMath.sin(f12);
    localArc1.setCenterX(f16);
    localArc1.setCenterY(f17);
    localArc1.setAngle(f15);
    Circle localCircle = new Circle(f5, f6, f3);
    localArc1.setCircle(localCircle);
    localArc1.setLength(f3 * (f10 - f11));
    localArc1.setSweep(f4 * (f10 - f11));
    return localArc1;
  }
  
  /**
   * Sets paramArc's centre to the midpoint of the two endpoints' positions along the principal
   * axis, measured from the mean, and its angle to the axis angle halfTurnAngle derives from the
   * principal angle and the start-to-end direction.
   */
  static public void fitArcCenter(CurveCursor paramCurveCursor, Arc paramArc)
  {
    int i = GeometryDataObject.flag;
    Point localPoint = new Point();
    OrientedPoint localOrientedPoint1 = new OrientedPoint();
    centroidInto(paramCurveCursor, localOrientedPoint1);
    float[] arrayOfFloat = new float[3];
    accumulateCovariance(paramCurveCursor, localOrientedPoint1, arrayOfFloat);
    float f1 = principalAngle(arrayOfFloat);
    float f2 = localOrientedPoint1.getX3();
    float f3 = localOrientedPoint1.getY3();
    Locatable localLocatable1 = paramCurveCursor.getStartPoint();
    Locatable localLocatable2 = paramCurveCursor.getEndPoint();
    float f4;
    if ((localLocatable1.getX3() == localLocatable2.getX3()) && (localLocatable1.getY3() == localLocatable2.getY3()))
    {
      f4 = 0.0F;
      if (i != 0) {
        f4 = FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
      }
    }
    else
    {
      f4 = FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
    }
    float f6 = GeometryUtils.halfTurnAngle(f1, f4);
    float f7 = FloatMath.sin(f6);
    float f8 = FloatMath.cos(f6);
    // centre: midpoint of the endpoints projected onto the principal axis
    float f10 = ((localLocatable1.getX3() - f2) * f8 + (f3 - localLocatable1.getY3()) * f7 + ((localLocatable2.getX3() - f2) * f8 + (f3 - localLocatable2.getY3()) * f7)) / 2.0F;
    // Passes the mean, the axis sine and cosine and the offset (f10, 0) to
    // GeometryUtils.applyPose, which writes the resulting point into localPoint.
    GeometryUtils.applyPose(f2, f3, f7, f8, f10, 0.0F, localPoint);
    paramArc.setCenterX(localPoint.getX3());
    paramArc.setCenterY(localPoint.getY3());
    if ((localLocatable1.getX3() == localLocatable2.getX3()) && (localLocatable1.getY3() == localLocatable2.getY3()))
    {
      if (i != 0) {
        FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
      }
    }
    else
    {
      FloatMath.atan2(localLocatable1.getY3() - localLocatable2.getY3(), localLocatable2.getX3() - localLocatable1.getX3());
    }
    paramArc.setAngle(f6);
  }
  
  /**
   * Least-squares fit of each point's lateral offset v against its squared along-axis coordinate
   * u², as v = c + k·u², in the frame of paramArc's centre and angle; f6 to f10 collect Σu², Σv,
   * Σu⁴, Σu²v and the count for the normal equations.
   */
  static public float refineArcCenter(CurveCursor paramCurveCursor, Arc paramArc)
  {
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    float f1 = paramArc.getCenterX();
    float f2 = paramArc.getCenterY();
    float f3 = paramArc.getAngle();
    float f4 = FloatMath.sin(f3);
    float f5 = FloatMath.cos(f3);
    float f6 = 0.0F;
    float f7 = 0.0F;
    float f8 = 0.0F;
    float f9 = 0.0F;
    float f10 = 0.0F;
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if (!localEnumeration.hasMoreElements())
        {
          // f16 is the negated determinant of the normal equations; it is zero with no points or
          // when every u² is equal, and then 0 is returned with the arc left unchanged.
          float f16 = f6 * f6 - f10 * f8;
          if (f16 == 0.0F) {
            return 0.0F;
          }
          // f17 is the offset c, used to slide the centre sideways; f18 equals −k, which
          // fitArcByEndpoints doubles into a curvature.
          float f17 = (f6 * f9 - f7 * f8) / f16;
          float f18 = (f10 * f9 - f6 * f7) / f16;
          paramArc.setCenterX(f1 + f17 * f4);
          paramArc.setCenterY(f2 + f17 * f5);
          return f18;
        }
        bool = false;
        continue;
      }
      Locatable localLocatable = (Locatable)localEnumeration.nextElement();
      float f11 = localLocatable.getX3() - f1;
      float f12 = f2 - localLocatable.getY3();
      // u runs along the angle and v across it, with screen y flipped through f12.
      float f13 = f11 * f5 + f12 * f4;
      float f14 = f11 * f4 - f12 * f5;
      float f15 = f13 * f13;
      f6 += f15;
      f7 += f14;
      f8 += f15 * f15;
      f9 += f15 * f14;
      f10 += 1.0F;
      bool = true;
    }
  }
  
  /**
   * Builds the arc on the least-squares circle: the angles of the start and end points around the
   * centre fix the span, and the middle point decides whether the arc runs the short way between
   * them or the complementary long way.
   */
  static public Arc fitArcFromCircle(CurveCursor paramCurveCursor)
  {
    int i = GeometryDataObject.flag;
    Point localPoint1 = new Point();
    Circle localCircle = fitCircle(paramCurveCursor, localPoint1);
    float f1 = localCircle.getCenterX();
    float f2 = localCircle.getCenterY();
    float f3 = localCircle.getRadius();
    if ((f1 == localPoint1.getX3()) && (f2 == localPoint1.getY3()))
    {
      if (i != 0) {
        FloatMath.atan2(f2 - localPoint1.getY3(), localPoint1.getX3() - f1);
      }
    }
    else
    {
      FloatMath.atan2(f2 - localPoint1.getY3(), localPoint1.getX3() - f1);
    }
    Locatable localLocatable1 = paramCurveCursor.getStartPoint();
    Locatable localLocatable2 = paramCurveCursor.getMiddlePoint();
    Locatable localLocatable3 = paramCurveCursor.getEndPoint();
    float f4 = localLocatable1.getX3();
    float f5 = localLocatable1.getY3();
    float f6 = localLocatable3.getX3();
    float f7 = localLocatable3.getY3();
    float f8 = localLocatable2.getX3();
    float f9 = localLocatable2.getY3();
    float f10 = FloatMath.atan2(f2 - f5, f4 - f1);
    float f11 = GeometryUtils.nearestAngleRec(FloatMath.atan2(f2 - f7, f6 - f1), f10, 0);
    // f12 is the mean of the start and adjusted end angles, and f17 the middle point's angle, both
    // with screen y flipped.
    float f12 = (f10 + f11) / 2.0F;
    float f17 = FloatMath.atan2(f2 - f9, f8 - f1);
    Point localPoint2 = new Point();
    // The middle point's foot on the chord line; landing on either endpoint also sends the arc the
    // long way.
    GeometryUtils.projectOntoSegmentLine(localLocatable1, localLocatable3, localLocatable2, localPoint2);
    float f13 = localPoint2.getX3();
    float f15 = localPoint2.getY3();
    float f10bis;
    float f18;
    float f19;
    angles:
    {
      // middle point far from the mean endpoint angle, or on an endpoint: take the complementary arc
      if (FloatMath.abs(FloatMath.wrapToPi(f12 - f17)) > 1.5707964F
          || FloatMath.nearlyEqual(f13, f4, 1.0E-5F) && FloatMath.nearlyEqual(f15, f5, 1.0E-5F)
          || FloatMath.nearlyEqual(f13, f6, 1.0E-5F) && FloatMath.nearlyEqual(f15, f7, 1.0E-5F))
      {
        // Long way: the centre angle is the mean plus π and the sweep is the span adjusted by 2π.
        // Example: start 0, end π/2, middle at 5π/4 gives centre angle 5π/4, tangent 3π/4 and
        // sweep −3π/2.
        f10bis = (f10 + f11 + 6.2831855F) / 2.0F;
        if (f11 > f10)
        {
          f18 = (f10 + f11) / 2.0F + 1.5707964F;
          f19 = f11 - f10 - 6.2831855F;
          if (i == 0) {
            break angles;
          }
        }
        f18 = (f10 + f11) / 2.0F - 1.5707964F;
        f19 = 6.2831855F - (f10 - f11);
        if (i == 0) {
          break angles;
        }
      }
      // Short way: start 0, end π/2, middle at π/4 gives centre angle π/4, tangent 3π/4 and sweep
      // π/2; with flag zero the tangent is the mean plus a quarter turn when the end angle is
      // larger, minus otherwise.
      f10bis = (f10 + f11) / 2.0F;
      if (f11 > f10)
      {
        f18 = (f10 + f11) / 2.0F + 1.5707964F;
        f19 = f11 - f10;
        if (i != 0)
        {
          f18 = (f10 + f11) / 2.0F - 1.5707964F;
          f19 = f11 - f10;
        }
      }
      else
      {
        f18 = (f10 + f11) / 2.0F - 1.5707964F;
        f19 = f11 - f10;
      }
    }
    float f20 = FloatMath.wrapToPi(f18);
    // The arc's reference point is the circle point at f10bis; length is |sweep| times the radius.
    float f21 = f1 + f3 * FloatMath.cos(f10bis);
    float f22 = f2 - f3 * FloatMath.sin(f10bis);
    return new Arc(f21, f22, f20, FloatMath.abs(f19 * f3), f19, localCircle);
  }
  
  // Least-squares circle fit, computed relative to the centroid stored in the given point.
  static public Circle fitCircle(CurveCursor paramCurveCursor, Point paramPoint)
  {
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    // f1 counts points; f8 and f9 are Σx and Σy, f2 and f3 Σx² and Σy², f10 Σxy, f4 and f5 Σx³ and
    // Σy³, f6 Σxy² and f7 Σx²y, all on offsets from the centroid.
    float f1 = 0.0F;
    float f2 = 0.0F;
    float f3 = 0.0F;
    float f4 = 0.0F;
    float f5 = 0.0F;
    float f6 = 0.0F;
    float f7 = 0.0F;
    float f8 = 0.0F;
    float f9 = 0.0F;
    float f10 = 0.0F;
    // The centroid is written into paramPoint first, so callers also receive the mean; the centre
    // found below is shifted back by it on return.
    centroidInto(paramCurveCursor, paramPoint);
    float f11 = paramPoint.getX3();
    float f12 = paramPoint.getY3();
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if (!localEnumeration.hasMoreElements())
        {
          // Two linear equations for the centre (a, b) are solved by Cramer's rule; f18 is their
          // determinant, replaced by 1e-5 when exactly zero, as with collinear points, so the
          // division stays finite.
          float f13 = 2.0F * (f8 * f8 - f1 * f2);
          float f14 = 2.0F * (f8 * f9 - f1 * f10);
          float f15 = 2.0F * (f9 * f9 - f1 * f3);
          float f16 = f2 * f8 - f1 * f4 + f8 * f3 - f1 * f6;
          float f17 = f2 * f9 - f1 * f5 + f9 * f3 - f1 * f7;
          float f18 = f13 * f15 - f14 * f14;
          if (FloatMath.abs(f18) == 0.0F) {
            f18 = 1.0E-5F;
          }
          float f19 = (f16 * f15 - f17 * f14) / f18;
          float f20 = (f13 * f17 - f14 * f16) / f18;
          // Radius is the root mean squared distance to the centre, expanded in the sums. Example:
          // (1,0), (0,1), (−1,0), (0,−1) give f13 = f15 = −16, f14 = f16 = f17 = 0, centre (0,0)
          // and radius √(4/4) = 1. An empty cursor gives 0/0 and a NaN radius.
          float f21 = FloatMath.sqrt((f2 - 2.0F * f8 * f19 + f1 * f19 * f19 + f3 - 2.0F * f9 * f20 + f1 * f20 * f20) / f1);
          return new Circle(f19 + f11, f20 + f12, f21);
        }
        bool = false;
        continue;
      }
      Locatable localLocatable = (Locatable)localEnumeration.nextElement();
      float f13 = localLocatable.getX3() - f11;
      float f14 = localLocatable.getY3() - f12;
      float f15 = f13 * f13;
      float f16 = f14 * f14;
      f8 += f13;
      f9 += f14;
      f2 += f15;
      f3 += f16;
      f10 += f13 * f14;
      f7 += f15 * f14;
      f6 += f13 * f16;
      f4 += f13 * f15;
      f5 += f14 * f16;
      f1 += 1.0F;
      bool = true;
    }
  }
  
  /**
   * Returns the largest distance from any point to its closest point on the arc, but never less
   * than max(length/400, 0.5); e.g. an arc of length 1000 has a floor of 2.5, one of length 100 a
   * floor of 0.5.
   */
  static public float arcFitError(CurveCursor paramCurveCursor, Arc paramArc)
  {
    Enumeration localEnumeration = (CurveCursor)paramCurveCursor.clone();
    OrientedPoint localOrientedPoint = new OrientedPoint();
    float f2 = FloatMath.square(FloatMath.max(paramArc.getLength() / 400.0F, 0.5F));
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if (!localEnumeration.hasMoreElements()) {
          return FloatMath.sqrt(f2);
        }
        bool = false;
        continue;
      }
      Locatable localLocatable = (Locatable)localEnumeration.nextElement();
      GeometryUtils.closestPointOnArc(paramArc, localLocatable, localOrientedPoint);
      f2 = FloatMath.max(GeometryUtils.squaredDistance(localLocatable, localOrientedPoint), f2);
      bool = true;
    }
  }
  
  // Alternately splits segments at their farthest point and drops redundant vertices, for at most 100 rounds.
  static public Path simplifyPath(CurveCursor paramCurveCursor, float paramFloat)
  {
    // For a positive tolerance this makes the first round run; later rounds continue while the
    // combined error exceeds the tolerance and i++ < 100 still holds.
    float f = paramFloat * 2.0F;
    int i = 0;
    Path localPath = new Path();
    // The path starts as the first and last points, tagged with indices 0 and count − 1 so each
    // segment knows which cursor points it spans.
    IndexedPoint localIndexedPoint1 = new IndexedPoint(paramCurveCursor.getStartPoint(), 0);
    localPath.insertAt(0, localIndexedPoint1);
    IndexedPoint localIndexedPoint2 = new IndexedPoint(paramCurveCursor.getEndPoint(), paramCurveCursor.getCount() - 1);
    localPath.add(localIndexedPoint2);
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if ((f > paramFloat) && (i++ < 100))
        {
          bool = false;
          continue;
        }
        Path localPath1 = new Path(localPath);
        return localPath1;
      }
      // Each round splits with a fresh clone, since splitErrorSegment reads the cursor forward
      // across all segments in order; pathError then drops vertices that have become redundant.
      f = FloatMath.max(splitErrorSegment(localPath, (CurveCursor)paramCurveCursor.clone(), paramFloat), pathError(localPath, paramFloat));
      bool = true;
    }
  }
  
  /**
   * Walks consecutive vertex pairs, finds the farthest cursor point between them, inserts it when
   * its distance exceeds the tolerance, and returns the largest such distance.
   */
  static float splitErrorSegment(Path paramPath, CurveCursor paramCurveCursor, float paramFloat)
  {
    float f1 = 0.0F;
    PathIterator localPathIterator = paramPath.iterator();
    IndexedPoint localIndexedPoint1 = new IndexedPoint();
    IndexedPoint localIndexedPoint2 = (IndexedPoint)localPathIterator.nextElement();
    boolean bool = GeometryDataObject.flag == 0;
    while (true)
    {
      if (bool)
      {
        if (!localPathIterator.hasMoreElements()) {
          return f1;
        }
        bool = false;
        continue;
      }
      IndexedPoint localIndexedPoint3 = localIndexedPoint2;
      localIndexedPoint2 = (IndexedPoint)localPathIterator.nextElement();
      float f2 = findFarthestPoint(localIndexedPoint3, localIndexedPoint2, paramCurveCursor, localIndexedPoint1);
      f1 = FloatMath.max(f2, f1);
      if (f2 > paramFloat)
      {
        // The iterator is stepped back so the new vertex lands before the segment's end vertex,
        // then forward again to carry on from there.
        localPathIterator.retreat();
        paramPath.insertBefore(localPathIterator, localIndexedPoint1);
        localPathIterator.advance();
      }
      // A new holder is needed because the previous one may now be a vertex of the path.
      localIndexedPoint1 = new IndexedPoint();
      bool = true;
    }
  }
  
  /**
   * Reads points from the cursor's current index up to, but not including, the end vertex's index
   * and returns the square root of the largest squared distance; the out point is only written
   * when some distance exceeds zero, so with none it keeps its prior values.
   */
  static float findFarthestPoint(IndexedPoint paramIndexedPoint1, IndexedPoint paramIndexedPoint2, CurveCursor paramCurveCursor, IndexedPoint paramIndexedPoint3)
  {
    int i = paramIndexedPoint2.getIndex();
    int j = paramCurveCursor.getIndex();
    Point localPoint = new Point();
    float f1 = 0.0F;
    // Coincident endpoints give no line, so distance from the start vertex is used instead of
    // distance from a line.
    if ((paramIndexedPoint1.getX3() == paramIndexedPoint2.getX3()) && (paramIndexedPoint1.getY3() == paramIndexedPoint2.getY3()))
    {
      boolean bool = GeometryDataObject.flag == 0;
      while (true)
      {
        if (bool)
        {
          if (j >= i) {
            break;
          }
          bool = false;
        }
        else
        {
          Locatable localLocatable = (Locatable)paramCurveCursor.nextElement();
          float f3 = GeometryUtils.squaredDistance(paramIndexedPoint1, localLocatable);
          if (f3 > f1)
          {
            f1 = f3;
            paramIndexedPoint3.setX(localLocatable.getX3());
            paramIndexedPoint3.setY(localLocatable.getY3());
            paramIndexedPoint3.setIndex(j);
          }
          j++;
          bool = true;
        }
      }
    }
    else
    {
      for (; j < i; j++)
      {
        Locatable localLocatable = (Locatable)paramCurveCursor.nextElement();
        // Distance from the line through the two vertices, measured to the projection foot.
        GeometryUtils.projectOntoSegmentLine(paramIndexedPoint1, paramIndexedPoint2, localLocatable, localPoint);
        float f2 = GeometryUtils.squaredDistance(localLocatable, localPoint);
        if (f2 > f1)
        {
          f1 = f2;
          paramIndexedPoint3.setX(localLocatable.getX3());
          paramIndexedPoint3.setY(localLocatable.getY3());
          paramIndexedPoint3.setIndex(j);
        }
      }
    }
    return FloatMath.sqrt(f1);
  }
  
  /**
   * Slides a window of three vertices along the path and measures the middle one's distance from
   * its neighbours' line, returning the largest distance seen, removed vertices included. Paths
   * with fewer than three vertices have no middle and give 0.
   */
  static float pathError(Path path, float tolerance)
  {
    int flag = GeometryDataObject.flag;
    float maxError = 0.0F;
    PathIterator iterator = path.iterator();
    Point foot = new Point();
    if (path.size() < 3) {
      return 0.0F;
    }
    IndexedPoint middle = (IndexedPoint)iterator.nextElement();
    IndexedPoint next = (IndexedPoint)iterator.nextElement();
    boolean advance = flag == 0;
    while (true)
    {
      if (advance)
      {
        if (!iterator.hasMoreElements()) {
          return maxError;
        }
        advance = false;
        continue;
      }
      IndexedPoint previous = middle;
      middle = next;
      Object element = iterator.nextElement();
      while (true)
      {
        next = (IndexedPoint)element;
        GeometryUtils.projectOntoSegmentLine(previous, next, middle, foot);
        float error = GeometryUtils.distance(middle, foot);
        maxError = FloatMath.max(error, maxError);
        // A NaN distance also fails error < tolerance, so such a vertex is kept.
        if (!(error < tolerance))
        {
          advance = true;
          break;
        }
        // the middle vertex lies within tolerance of its neighbours' line: drop it
        DListIterator_pda back = (PathIterator)iterator.clone();
        // A clone is stepped back two places from where the iterator stands after reading next,
        // reaching the middle vertex to drop while the original iterator keeps its position.
        back.retreat(2);
        element = path.remove(back.n());
        // Resetting middle to previous makes the next window pair the dropped vertex's neighbours:
        // previous, next and the vertex after it.
        middle = previous;
        if (flag == 0)
        {
          advance = true;
          break;
        }
      }
    }
  }
}
