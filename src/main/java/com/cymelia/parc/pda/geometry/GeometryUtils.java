package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.FloatMath;

import java.util.Enumeration;

/**
 * implements a number of miscellaneous functions relating to geometry
 *
 */
public final class GeometryUtils
{
    /**
     * modifies target by adding or subtracting 2*PI until it is within PI of
     * reference.  When target and reference are exactly PI apart and counter
     * is non-zero, reference is returned.
     *
     * @param target the angle which is eligible for moving
     * @param reference the angle which will be support for the target angle
     * @param counter non-zero on the first call, zero on recursive calls
     * @return an angle that is up to 2*pi radians either larger or smaller than reference
     */
    public static float nearestAngleRec(float target, float reference, int counter) {
        float diff = FloatMath.abs(target - reference);
        
        // An exact half-turn tie returns reference only on the top-level call; recursive calls
        // pass counter 0, so a tie reached after shifting falls through and keeps the shifted
        // target.
        if (diff == 3.1415927f)
            if (counter != 0)
                return reference;
            
        // The limit is slightly above the float value of PI, so a difference a hair over PI is not
        // shifted. Example: target 7.0 and reference 0 differ by 7.0; one step down gives 0.7168,
        // which is returned.
        if (diff <= 3.1416f)
            return target;
        else if (target > reference)
            return nearestAngleRec(target - 6.2831855f, reference, 0);
        else
            return nearestAngleRec(target + 6.2831855f, reference, 0);
    }

    /**
     * modifies target by adding or subtracting TWO_PI until it is within PI of
     * reference
     *
     * @param target the angle which is eligible for moving
     * @param reference the angle which will be support for the target angle
     * @return an angle that is up to 2*pi radians either larger or smaller than reference
     */
    public static float nearestAngle(float target, float reference) {
        float diff = FloatMath.abs(target - reference);
        
        // Any exact half-turn tie returns reference, at every recursion depth.
        if (diff == 3.1415927f)
            return reference;
        
        // if reference and target are already within +- PI of each other, just return
        if (diff <= 3.1416f)
            return target;
        else if (target > reference)
            return nearestAngle(target - 6.2831855f, reference);
        else
            return nearestAngle(target + 6.2831855f, reference);
    }

    /**
     * halfTurnAngle returns the nearest angle to target that is within PI/2 of reference
     *
     * @param target the angle which is eligible for moving
     * @param reference the angle which will be support for the target angle
     * @return an angle that is up to PI radians either larger or smaller than reference
     * @see GeometryUtils#nearestAngle
     */
    public static float halfTurnAngle(float target, float reference) {
        // Shifts by half a turn, so the result keeps the line orientation but not its direction,
        // strictly within PI/2 of reference. Example: target 2.0 and reference 0 give 2.0 - PI =
        // -1.1416.
        if (Math.abs(target - reference) < 1.5708f)
            return target;
        else if (target > reference)
            return halfTurnAngle(target - 3.1415927f, reference);
        else
            return halfTurnAngle(target + 3.1415927f, reference);
    }

    /**
     * Angle between two lines
     * @param a1 one point on the first line
     * @param a2 a second point on the first line
     * @param b1 one point on the second line
     * @param b2 a second point on the second line
     */
    public static float angleBetweenLines(Point a1, Point a2, Point b1, Point b2) {
        // find the angle of the two orientations relative to the x axis
        // which are restricted to the range of 0 - PI
        double d1 = Math.atan((a2.getY() - a1.getY()) / (a2.getX() - a1.getX()));
        // atan of the slope lies in (-PI/2, PI/2); a vertical line divides by zero and gives plus
        // or minus PI/2, and coincident points give NaN.
        double d2 = Math.atan((b2.getY() - b1.getY()) / (b2.getX() - b1.getX()));
        
        // Shifting negatives by PI puts both orientations in [0, PI), so direction along a line is
        // ignored.
        if (d1 < 0.0)
            d1 = 3.141592653589793 + d1;
        if (d2 < 0.0)
            d2 = 3.141592653589793 + d2;
        
        float diff = FloatMath.abs((float) (d1 - d2));
        
        // Differences over PI/2 are folded to the acute angle. Example: orientations 0.1 and 3.0
        // differ by 2.9, which folds to about 0.2416.
        if (diff > 1.5707964f)
            diff = 3.1415927f - diff;
        
        return diff;
    }

    /**
     * takes three points.  assumes vector a-b, and tries to find out whether
     * vector a-c is clockwise or counttterclockwise from a-b
     */
    public static float angleDifference(Point a, Point b, Point c) {
        // The result is not wrapped and lies in (-2PI, 2PI); 0.5 and 0.5 - 2PI describe the same
        // turn.
        return bearingBetween(a, c) - bearingBetween(a, b);
    }

    /**
     * puts a at 0 degrees, then determines where b would lie
     *
     * @return angle in range 0 -> 2*PI
     */
    public static float bearingBetween(Point a, Point b) {
        float ax = a.getX();
        float ay = a.getY();
        float bx = b.getX();
        float by = b.getY();
        // Absolute differences give the reference angle in [0, PI/2] and the branches below pick
        // the quadrant. Equal x gives an infinite ratio and PI/2; identical points give NaN.
        float angle = FloatMath.atan(FloatMath.abs(ay - by) / FloatMath.abs(ax - bx));
        
        // y grows downward, so b to the right and above a gives the small angle. Example: a (0, 0)
        // and b (1, -1) give PI/4; b (1, 1) gives 2PI - PI/4.
        if (bx >= ax)
            if (by <= ay)
                return angle;
            else
                return 6.2831855f - angle;
        else if (by <= ay)
            return 3.1415927f - angle;
        else
            return 3.1415927f + angle;
    }

    /**
     * returns the heading degrees of loc2 - loc1
     * PI/4, or 45 degrees is due north/right
     */
    public static float headingDegrees(Locatable loc1, Locatable loc2) {
        float dx = loc2.getX() - loc1.getX();
        float absDX = FloatMath.abs(dx);
        float dy = loc1.getY() - loc2.getY();      // to make up for y-axis swap
        float absDY = FloatMath.abs(dy);
        // d is dy / (|dx| + |dy|), a value in [-1, 1] that grows with the true angle but is not
        // proportional to it, so the degrees are a diamond-shaped approximation. Example: dx = 2,
        // dy = 1 gives d = 1/3 and 30 degrees, while the true angle is about 26.6. When both
        // differences are zero and GeometryDataObject.flag is zero the division is skipped and the
        // heading is 0.
        float d = (dx == 0f) && (dy == 0f) && (GeometryDataObject.flag == 0) ? 0f : dy / (absDY+absDX);
        
        // With y pointing up after the swap, upper right gives d in [0, 1] (0 to 90 degrees),
        // upper left 2 - d in (1, 2] (90 to 180), lower left 2 - d in (2, 3) (180 to 270), and
        // lower right d + 4 in [3, 4) (270 to 360).
        if (dx < 0f) {                        // do left side of compass
            d = 2f - d;
            
            // When GeometryDataObject.flag is zero the left half returns here, so the + 4 below
            // applies only to the right half.
            if (GeometryDataObject.flag == 0)
                return d * 90f;
        }

        if (dy < 0f)                          // do bottom of compass
            d = d + 4f;

        return d * 90f;
    }

    /**
     * returns the heading degrees of loc1 - loc2
     * PI/4, or 45 degrees is due north/right
     */
    public static float reverseHeadingDegrees(Locatable loc1, Locatable loc2) {
        // Only the x difference is reversed; dy keeps the same sign as in headingDegrees, so the
        // result is headingDegrees mirrored left to right. Example: loc1 (0, 0) and loc2 (1, -1)
        // give 45 in headingDegrees and 135 here.
        float dx = (loc1.getX() - loc2.getX());         // turned this around
        float absDX = FloatMath.abs(dx);
        float dy = loc1.getY() - loc2.getY();      // to make up for y-axis swap
        float absDY = FloatMath.abs(dy);
        float d = (dx == 0f) && (dy == 0f) && (GeometryDataObject.flag == 0) ? 0f : dy / (absDY+absDX);

        if (dx < 0f) {                        // do left side of compass
            d = 2f - d;

            if (GeometryDataObject.flag == 0)
                return d * 90f;
        }

        if (dy < 0f)                          // do bottom of compass
            d = d + 4f;

        return d * 90f;
    }

    /**
     * shifts a heading in degrees by one full turn towards the range -180 to 180
     */
    public static float normalizeDegrees(float deg) {
        // Only one full turn is removed, so the result lands in [-180, 180] only for inputs in
        // [-540, 540]. Example: 540 becomes 180, but 900 becomes 540.
        if (deg > 180)
            return deg - 360;
        else if (deg < -180)
            return deg + 360;
        else
            return deg;
    }

    /**
     * @return the Euclidean distance between two Locatable objects
     */
    public static float distance(Locatable loc1, Locatable loc2) {
        float dx = loc1.getX() - loc2.getX();
        float dy = loc1.getY() - loc2.getY();
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * @return the Euclidean distance between two float pairs treated as planar coordinates
     */
    public static float distanceXY(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * @return the squared Euclidean distance between two Locatable objects
     */
    public static float squaredDistance(Locatable loc1, Locatable loc2) {
        // Squared distances keep the order of distances without a square root.
        float dx = loc1.getX() - loc2.getX();
        float dy = loc1.getY() - loc2.getY();
        return dx * dx + dy * dy;
    }

    /**
     * @return the squared Euclidean distance between two float pairs treated as planar coordinates
     */
    public static float squaredDistanceXY(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * converts loc2 from global coordinates to coordinates expressed with
     * loc1 at the base position and orientation
     *
     * @param loc1 location with the correct origin and orientation
     * @param loc2 location which must be transformed
     * @param target a OrientedPoint which can hold the result
     */
    public static void toLocalFrame(OrientedPoint loc1, Locatable loc2, Point target) {
        float o = FloatMath.cos(loc1.getTheta());
        float t = FloatMath.sin(loc1.getTheta());
        float transX = loc2.getX() - loc1.getX();
        // y is flipped so the rotation works in a y-up frame; the returned local y grows downward
        // again. With theta 0 the offset is unchanged: loc1 at the origin and loc2 (3, 4) give (3,
        // 4); with theta PI/2 they give (-4, 3).
        float transY = loc1.getY() - loc2.getY();
        
        target.setX(transX * o + transY * t);
        target.setY(transX * t - transY * o);
    }

    /**
     * converts a point from global coordinates to coordinates expressed with
     * the origin at the base position and orientation
     *
     * @param ox the origin point's X coordinate
     * @param oy the origin point's Y coordinate
     * @param ot the origin point's theta value (not used)
     * @param os the origin point's sine theta value
     * @param oc the origin point's cosine theta value
     * @param px the float point's X coordinate which must be transformed
     * @param py the float point's Y coordinate which must be transformed
     * @param target a OrientedPoint which can hold the result
     */
    public static void transformPoint(float ox, float oy, float ot, float os, float oc, float px, float py, Point target) {
        // Same mapping as toLocalFrame, with sine and cosine passed in rather than computed; ot is
        // not read.
        float transX = px - ox;
        float transY = oy - py;
        
        target.setX(transX * oc + transY * os);
        target.setY(transX * os - transY * oc);
    }

    /**
     * Converts the local point (x, y) into world coordinates for an origin
     * (ox, oy) whose orientation has the given sine and cosine
     */
    public static void applyPose(float ox, float oy, float os, float oc, float x, float y, Point target) {
        // With sine 0 and cosine 1 a local point is moved by the origin and has its y negated:
        // origin (10, 10) and local (2, 3) give (12, 7).
        target.setX(ox + (x * oc - y * os));
        target.setY(oy - (x * os + y * oc));
    }

    /**
     * destructively rotates pt around center by ang, keeping its distance
     * from center.
     *
     * @param ang rotation angle in radians
     * @param center center of circle defining arc
     */
    public static void placeAtAngle(Point pt, float ang, Point center) {
        float dist = distance(pt, center);
        // atan2 with the y difference reversed measures the start angle y-up, so a positive ang
        // turns the point counterclockwise as drawn. Example: center (0, 0), pt (1, 0) and ang
        // PI/2 move pt to (0, -1). A point at the center stays there, since dist is 0.
        float offset = FloatMath.atan2(center.getY() - pt.getY(), pt.getX() - center.getX());
        pt.setX(center.getX() + dist * FloatMath.cos(ang + offset));
        pt.setY(center.getY() - dist * FloatMath.sin(ang + offset));
    }

    /**
     * destructively modifies pt so that it extends to multiplier times
     * its current distance from center.
     *
     * @param multiplier factor applied to the distance from center
     * @param center center of circle define by radius
     */
    public static void extendFrom(Point pt, float multiplier, Point center) {
        float deltaX = pt.getX() - center.getX();
        float deltaY = pt.getY() - center.getY();
        // Multiplier 1 leaves pt unchanged, 0 moves it onto center, and a negative value reflects
        // it through center. Example: center (1, 1), pt (3, 2) and multiplier 2 give (5, 3).
        pt.setX(center.getX() + multiplier * deltaX);
        pt.setY(center.getY() + multiplier * deltaY);
    }

    /**
     * converts loc2 from global coordinates to coordinates expressed with
     * loc1 at the base position and orientation
     *
     * @param loc1 location with the correct origin and orientation
     * @param loc2 location which must be transformed
     * @param target a OrientedPoint which can hold the result
     */
    public static void toLocalFrameInverse(OrientedPoint loc1, Locatable loc2, Point target) {
        float transX = loc2.getX() - loc1.getX();
        float transY = loc1.getY() - loc2.getY();
        float t = FloatMath.sin(loc1.getTheta());
        float o = FloatMath.cos(loc1.getTheta());
        
        target.setX(transX * o + transY * t);
        // Differs from toLocalFrame only in the sign of y, so local y points up here. toWorldFrame
        // undoes this mapping for the same base. Example: loc1 at the origin with theta 0 and loc2
        // (3, 4) give (3, -4).
        target.setY(-transX * t + transY * o);
    }

    /**
     * Converts loc from local coordinates (expressed w.r.t. base)
     * into global coordinates (w.r.t. origin).
     *
     * @param base origin of the local coordinate system
     * @param loc Locatable to be converted from local to global frame
     * @param target a Point which can hold the result
     *
     */
    public static void toWorldFrame(OrientedPoint base, Locatable loc, Point target) {
        float t = FloatMath.sin(base.getTheta());
        float o = FloatMath.cos(base.getTheta());
        // Local y points up, so it is subtracted from base y. Example: base at the origin with
        // theta 0 and loc (3, -4) give (3, 4), undoing toLocalFrameInverse.
        target.setX(base.getX() + loc.getX() * o - loc.getY() * t);
        target.setY(base.getY() - loc.getX() * t - loc.getY() * o);
    }

    /**
     * Finds the intersection between two infinite lines with different origins.
     *
     * @param o1x origin x of first line
     * @param o1y origin y of first line
     * @param o1t theta of first line
     * @param o2x origin x of second line
     * @param o2y origin y of second line
     * @param o2t theta of second line
     * @param intersection object to contain the intersection result
     * @return false if the lines are parallel
     */
    public static boolean intersectLines(
            float o1x, float o1y, float o1t, float o2x, float o2y,
            float o2t, Point intersection) {
        // Each line is y = oy + t * (x - ox) in screen coordinates; the angle is negated because y
        // grows downward.
        float t1 = FloatMath.tan(-o1t);   // -o1t to account for y-axis swap
        float t2 = FloatMath.tan(-o2t);   // -o2t to account for y-axis swap
        
        // Only exactly equal slopes count as parallel; nearly parallel lines return very distant
        // intersections.
        if (t1 == t2)
            return false;
        
        // Solves o1y + t1 * (x - o1x) = o2y + t2 * (x - o2x) for x. Example: line 1 through (0, 0)
        // with t1 = 0 and line 2 through (1, 5) with t2 = 1 give x = (5 - 0 + 0 - 1) / (0 - 1) =
        // -4, and y = 0.
        intersection.setX((o2y - o1y + o1x * t1 - o2x * t2) / (t1 - t2));
        
        // y is taken from the line with the smaller slope, where an error in x is multiplied
        // least.
        if (FloatMath.abs(t1) < FloatMath.abs(t2)) {
            intersection.setY(o1y + t1 * (intersection.getX() - o1x));
            if (GeometryDataObject.flag == 0)
                return true;
        }

        intersection.setY(o2y + t2 * (intersection.getX() - o2x));
        
        return true;
    }

    /**
     * Intersects two line segments
     *
     * @see #segmentIntersection
     */
    public static int intersectSegments(
            Point p1, Point p2, Point q1, Point q2, Point target) {
        return segmentIntersection(p1.getX(), p1.getY(), p2.getX(), p2.getY(), q1.getX(), q1.getY(), q2.getX(), q2.getY(), target);
    }

    /**
     * Zero counts as non-negative, so it has the same sign as any positive value.
     */
    static final boolean sameSign(float da, float db) {
        if ((da >= 0.0f && db >= 0.0f) || (da < 0.0f && db < 0.0f))
            return true;
        else
            return false;
    }

    /**
     * Intersects two line segments.
     *
     * @param x1 first end point of first segment
     * @param y1 first end point of first segment
     * @param x2 second end point of first segment
     * @param y2 second end point of first segmente
     * @param x3 first end point of second segment
     * @param y3 first end point of second segment
     * @param x4 second end point of second segment
     * @param y4 second end point of second segment
     * @param intersection point to hold the intersection result (if intersection returns 0, this value is meaningless)
     * @returns 0=no intersection, 1=intersection is a single point, 2=intersection is not single point
     */
    static int segmentIntersection(
            float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4,
            Point intersection) {
        float x_min, x_max, y_min, y_max;
        
        // Quick rejection: if the x ranges of the two segments do not overlap there is no
        // intersection; the same is done for y below.
        if (x2 - x1 < 0) {
            x_min = x2;
            x_max = x1;
            if (GeometryDataObject.flag != 0) {
                x_min = x1;
                x_max = x2;
            }
        }
        else {
            x_min = x1;
            x_max = x2;
        }

        if (x3-x4 > 0) {
            if (x_max < x4 || x_min > x3)
                return 0;
        }
        else if (x_max < x3 || x_min > x4) {
            return 0;
        }

        if (y2 - y1 < 0) {
            y_min = y2;
            y_max = y1;
            if (GeometryDataObject.flag != 0) {
                y_min = y1;
                y_max = y2;
            }
        }
        else {
            y_min = y1;
            y_max = y2;
        }

        if (y3-y4 > 0) {
            if (y_max < y4 || y_min > y3)
                return 0;
        }
        else if (y_max < y3 || y_min > y4) {
            return 0;
        }

        float da1 = x1 - x3;
        float db1 = y1 - y3;
        // nr / dr is the parameter s of the crossing along the first segment, x1 + s * (x2 - x1);
        // the sign tests below keep s in [0, 1] without dividing.
        float nr = (y3-y4) * da1 - (x3-x4) * db1;
        float dr = (y2 - y1) * (x3 - x4) - (x2 - x1) * (y3 - y4);

        if (dr > 0.0f) {
            if ((nr < 0.0f) || (nr > dr))
                return 0;
        }
        else if ((nr > 0.0f) || (nr < dr)) {
            return 0;
        }

        float nb = (x2 - x1) * db1 - (y2 - y1) * da1;

        if (dr > 0.0f) {
            if ((nb < 0.0f) || (nb > dr))
                return 0;
        }
        else if ((nb > 0.0f) || (nb < dr)) {
            return 0;
        }

        // A zero dr means parallel segments; it is reached only when nr and nb are both zero,
        // meaning the segments are collinear, and the overlap is reported as 2 without setting a
        // point.
        if (dr == 0.0f)
            return 2;

        // add half of dr with the sign of the product before dividing by dr
        x_max = nr * (x2-x1);
        if (sameSign(x_max, dr))
            x_min = dr / 2;
        else
            x_min = -dr / 2;
        intersection.setX(x1 + (x_max + x_min) / dr);

        y_max = nr * (y2-y1);
        if (sameSign(y_max, dr))
            y_min = dr / 2;
        else
            y_min = -dr / 2;
        intersection.setY(y1 + (y_max + y_min) / dr);

        return 1;
    }

    /**
     * Finds the Euclidean distance from the float point (x1,y1) to the line
     * with parameters (x0, y0, t0)
     */
    public static float pointLineDistance(float x0, float y0, float t0, float x1, float y1) {
        // A new point is allocated on every call.
        Point p = new OrientedPoint();
        projectOntoLine(x0, y0, t0, x1, y1, p);
        return distanceXY(x1, y1, p.getX(), p.getY());
    }

    /**
     * projects a point onto a line defined by one point and an orientation
     */
    static public void projectOntoLine(float originx, float originy, float t0, float px, float py, Point point) {
        // The first branch solves with tan(t0); the second with -tan(t0 + PI/2), the slope against
        // the y axis, which stays small near vertical. Example: origin (0, 2), t0 = 0 and p (5, 7)
        // give (5, 2).
        if (FloatMath.abs(FloatMath.wrapToHalfPi(t0)) < 0.7853982f) {
            float t = FloatMath.tan(t0);
            float tsq = t * t;
            point.setX((t * (originy - py) + tsq * originx + px) / (1 + tsq));
            point.setY(originy - t * (point.getX() - originx));
            if (GeometryDataObject.flag == 0)
                return;
        }

        float t = -FloatMath.tan(t0 + 1.5707964f);
        float tsq = t * t;
        point.setY((t * (originx - px) + tsq * originy + py) / (1 + tsq));
        point.setX(originx - t * (point.getY() - originy));
    }

    /**
     * projects a point onto a line defined by an origin and an orientation
     */
    static public void projectOntoOrientedLine(OrientedPoint base, Locatable loc, Point point) {
        float x0 = base.getX();
        float y0 = base.getY();
        float t = base.getTheta();
        float px = loc.getX();
        float py = loc.getY();
        
        //If the angle is between -45 and 45 then we do it this way.
        if (FloatMath.abs(FloatMath.wrapToHalfPi(t)) < 0.7853982f) {
            // y grows downward, so the line is y = y0 - m * (x - x0).
            float m = FloatMath.tan(t); // y = mx + b
            float m2 = m * m;
            point.setX((m * (y0 - py) + m2 * x0 + px) / (1 + m2));
            point.setY(y0 - m * (point.getX() - x0));
            if (GeometryDataObject.flag == 0)
                return;
        }
        
        //If the angle is between 45 and 135 we do it this way.
        float m = -FloatMath.tan(t + 1.5707964f); // y = mx + b
        float m2 = m * m;
        point.setY((m * (x0 - px) + m2 * y0 + py) / (1 + m2));
        point.setX(x0 - m * (point.getY() - y0));
    }

    /**
     * projects a point onto the line through two points
     */
    static public void projectOntoSegmentLine(Locatable loc1, Locatable loc2, Locatable loc3, Point target) {
        float x1 = loc1.getX();
        float y1 = loc1.getY();
        float x2 = loc2.getX();
        float y2 = loc2.getY();
        float px = loc3.getX();
        float py = loc3.getY();
        float dx = x2 - x1;
        float dy = y2 - y1;
        
        // The slope is taken as dy/dx nearer horizontal and as dx/dy otherwise, so it stays within
        // [-1, 1]. Example: loc1 (0, 0), loc2 (4, 0) and loc3 (1, 3) give (1, 0). If loc1 and loc2
        // coincide, 0/0 makes both coordinates NaN.
        if (FloatMath.abs(dy) < FloatMath.abs(dx)) {
            float m = dy / dx;
            float msq = m * m;
            target.setX((m * (py - y1) + msq * x1 + px) / (1 + msq));
            target.setY(y1 + m * (target.getX() - x1));
            if (GeometryDataObject.flag == 0)
                return;
        }
        
        float offset = -(dx / dy);
        float msq = offset * offset;
        target.setY((offset * (x1 - px) + msq * y1 + py) / (1 + msq));
        target.setX(x1 - offset * (target.getY() - y1));
    }

    /**
     * clamps the point defined by loc3 so that it lies within the
     * line segement defined by loc1 and loc2
     */
    static public void clampToSegment(Locatable loc1, Locatable loc2, Locatable loc3, Point target) {
        float x1 = loc1.getX();
        float y1 = loc1.getY();
        float x2 = loc2.getX();
        float y2 = loc2.getY();
        float x3 = loc3.getX();
        float y3 = loc3.getY();

        // The projection lies on the line, so comparing one coordinate with the endpoints is
        // enough to clamp; the axis with the larger change is used, and x on a tie.
        projectOntoSegmentLine(loc1, loc2, loc3, target);

        float dx = x2 - x1;
        float dy = y2 - y1;
        
        if (FloatMath.abs(dy) > FloatMath.abs(dx)) {
            if (dy > 0) {
                if (target.getY() > y2) {
                    target.setX(x2);
                    target.setY(y2);
                }
                else if (target.getY() < y1) {
                    target.setX(x1);
                    target.setY(y1);
                }
            }
            else {
                if (target.getY() < y2) {
                    target.setX(x2);
                    target.setY(y2);
                }
                else if (target.getY() > y1) {
                    target.setX(x1);
                    target.setY(y1);
                }
            }
        }
        else if (dx > 0) {
            if (target.getX() > x2) {
                target.setX(x2);
                target.setY(y2);
            }
            else if (target.getX() < x1) {
                target.setX(x1);
                target.setY(y1);
            }
        }
        else {
            if (target.getX() < x2) {
                target.setX(x2);
                target.setY(y2);
            }
            else if (target.getX() > x1) {
                target.setX(x1);
                target.setY(y1);
            }
        }
    }

    /**
     * clamps the point defined by loc3 so that it lies within the
     * line segement defined by loc1 and loc2
     *
     * @return distance from loc3 to its projection on the line, before clamping
     */
    static public float clampToSegmentDistance(Locatable loc1, Locatable loc2, Locatable loc3, Point target) {
        float x1 = loc1.getX();
        float y1 = loc1.getY();
        float x2 = loc2.getX();
        float y2 = loc2.getY();
        float x3 = loc3.getX();
        float y3 = loc3.getY();

        projectOntoSegmentLine(loc1, loc2, loc3, target);
        // Measured before clamping, so this is the distance to the infinite line. Example: segment
        // (0, 0) to (4, 0) and loc3 (6, 3) return 3, though target ends at (4, 0).
        float dist = distance(loc3, target);

        float dx = x2 - x1;
        float dy = y2 - y1;
        
        if (FloatMath.abs(dy) > FloatMath.abs(dx)) {
            if (dy > 0) {
                if (target.getY() > y2) {
                    target.setX(x2);
                    target.setY(y2);
                }
                else if (target.getY() < y1) {
                    target.setX(x1);
                    target.setY(y1);
                }
            }
            else {
                if (target.getY() < y2) {
                    target.setX(x2);
                    target.setY(y2);
                }
                else if (target.getY() > y1) {
                    target.setX(x1);
                    target.setY(y1);
                }
            }
        }
        else if (dx > 0) {
            if (target.getX() > x2) {
                target.setX(x2);
                target.setY(y2);
            }
            else if (target.getX() < x1) {
                target.setX(x1);
                target.setY(y1);
            }
        }
        else {
            if (target.getX() < x2) {
                target.setX(x2);
                target.setY(y2);
            }
            else if (target.getX() > x1) {
                target.setX(x1);
                target.setY(y1);
            }
        }
        return dist;
    }

    /**
     * projects a point onto a line segment defined by an origin, angle and
     * length.  makes use of projectOntoOrientedLine
     */
    static public void projectOntoSegment(LSegment segm, Locatable loc, Point target) {
        float x1 = segm.getX();
        float y1 = segm.getY();
        float t = segm.getTheta();
        projectOntoOrientedLine(segm, loc, target);

        // The segment is centered on segm's position, with endpoints at plus and minus this
        // half-length offset.
        float lineDX =  (segm.getLength() / 2) * FloatMath.cos(t);
        float lineDY = -(segm.getLength() / 2) * FloatMath.sin(t);

        if (FloatMath.abs(lineDY) > FloatMath.abs(lineDX)) {
            if (lineDY > 0) {
                if (target.getY() > (y1 + lineDY)) {
                    target.setX(x1 + lineDX);
                    target.setY(y1 + lineDY);
                }
                else if (target.getY() < (y1 - lineDY)) {
                    target.setX(x1 - lineDX);
                    target.setY(y1 - lineDY);
                }
            }
            else {
                if (target.getY() < (y1 + lineDY)) {
                    target.setX(x1 + lineDX);
                    target.setY(y1 + lineDY);
                }
                else if (target.getY() > (y1 - lineDY)) {
                    target.setX(x1 - lineDX);
                    target.setY(y1 - lineDY);
                }
            }
        }
        else if (lineDX > 0) {
            if (target.getX() > (x1 + lineDX)) {
                target.setX(x1 + lineDX);
                target.setY(y1 + lineDY);
            }
            else if (target.getX() < (x1 - lineDX)) {
                target.setX(x1 - lineDX);
                target.setY(y1 - lineDY);
            }
        }
        else {
            if (target.getX() < (x1 + lineDX)) {
                target.setX(x1 + lineDX);
                target.setY(y1 + lineDY);
            }
            else if (target.getX() > (x1 - lineDX)) {
                target.setX(x1 - lineDX);
                target.setY(y1 - lineDY);
            }
        }
    }

    /**
     * returns true if the three points are counter-clockwise, false
     * otherwise
     */
    public static boolean isCounterClockwise(Locatable l1, Locatable l2, Locatable l3) {
        // Cross product of l1 - l2 and l3 - l2 in screen coordinates. Example: l1 (1, 0), l2 (0,
        // 0) and l3 (0, 1) give 1 and true. Collinear or repeated points give 0 and false.
        return (((l3.getX() - l2.getX()) * (l2.getY() - l1.getY()) - (l1.getX() - l2.getX())
                * (l2.getY() - l3.getY())) > 0f);
    }

    /**
     * Finds the point on the provided circle which is closest to the point
     * given.  If the point is on the exterior of the circle, the closest
     * point will be on the edge of the circle.  If the point is on the
     * interior, the closest point will be on the branch which extends out from
     * the center of the circle through the provided point.
     * @param circle the circle in question
     * @param loc the point in question
     * @param pt a point object on which we store the closest point
     * @return angle from the center to the closest point plus PI/2, or 0 if loc is the center
     */
    public static float closestPointOnCircle(Circle circle, Locatable loc, Point pt) {
        float px = loc.getX();
        float py = loc.getY();
        float cx = circle.getCenterX();
        float cy = circle.getCenterY();
        float cr = circle.getRadius();

        // loc at the center has no direction, so the center itself is returned with 0.
        if ((cx == px) && (cy == py)) {
            pt.setX(cx);
            pt.setY(cy);
            return 0f;
        }
        else {
            // The point always lands on the edge, inside or outside, along the ray from the center
            // through loc; the returned value is that y-up angle plus PI/2, the tangent direction.
            // Example: center (0, 0), radius 2 and loc (0, -5) give (0, -2) and PI.
            float angle = FloatMath.atan2(cy - py, px - cx);
            pt.setX(cx + cr * FloatMath.cos(angle));
            pt.setY(cy - cr * FloatMath.sin(angle));
            return angle + 1.5707964f;
        }
    }

    /**
     * @param infline infinite line defined by its point and orientation
     * @param circle circle describing a portion of an Arc
     * @param pt1 temporary storage object for the first point
     * @param pt2 temporary storage object for the second point
     * @return number of intersection points returned
     */
    public static int circleLineIntersections(OrientedPoint infline, Circle circle, Point pt1, Point pt2) {
        float x1 = infline.getX();
        float y1 = infline.getY();
        float t = infline.getTheta();
        float cx = circle.getCenterX();
        float cy = circle.getCenterY();
        float cr = circle.getRadius();

        float dsin = FloatMath.sin(t);
        float dcos = FloatMath.cos(t);

        Point pt3 = new OrientedPoint();
        // The center is moved into the line's frame: d is its distance along the line and h its
        // distance across it, on either side.
        transformPoint(x1, y1, t, dsin, dcos, cx, cy, pt3);
        float d = pt3.getX();
        float h = FloatMath.abs(pt3.getY());

        // In the tangent case dx is 0 and pt2 is not written.
        if (h == cr) { // single intersection
            float dx = FloatMath.sqrt(FloatMath.square(cr) - FloatMath.square(h));
            pt1.setX(x1 + dcos * (d - dx));
            pt1.setY(y1 - dsin * (d - dx));
            return 1;
        }
        else if (h < cr) { // double intersection
            float dx = FloatMath.sqrt(FloatMath.square(cr) - FloatMath.square(h));
            pt1.setX(x1 + dcos * (d - dx));
            pt1.setY(y1 - dsin * (d - dx));
            pt2.setX(x1 + dcos * (d + dx));
            pt2.setY(y1 - dsin * (d + dx));
            return 2;
        }
        else { // no intersection - use the circle point nearest the line
            // (x, y) is the foot of the perpendicular from the center; pt1 is the circle point
            // toward it, and pt2 gets a copy.
            float x = x1 + d * dcos;
            float y = y1 - d * dsin;
            pt1.setX(cx - (cx - x) * cr / h);
            pt1.setY(cy - (cy - y) * cr / h);
            pt2.setX(pt1.getX());
            pt2.setY(pt1.getY());
            return 1;
        }
    }

    /**
     * Returns the center and radius of the circle that is defined by the
     * three input Points.
     *
     * @param l1 first point on the circle
     * @param l2 second point on the circle
     * @param l3 third point on the circle
     * @param circle object to hold the circle parameters
     * @return indicates if the points were consistent with forming a circle
     */
    public static boolean circumscribedCircle(Locatable l1, Locatable l2, Locatable l3, Circle circle) {
        float x1 = l1.getX();
        float y1 = l1.getY();
        float x2 = l2.getX();
        float y2 = l2.getY();
        float x3 = l3.getX();
        float y3 = l3.getY();
        float m1x = (x1 + x2) / 2;
        float m1y = (y1 + y2) / 2;
        float m2x = (x2 + x3) / 2;
        float m2y = (y2 + y3) / 2;
        // Chord directions with y flipped; adding PI/2 below turns them into the perpendicular
        // bisectors, whose intersection is the center.
        float m1orientation = FloatMath.atan2(y2 - y1, x1 - x2);
        float m2orientation = FloatMath.atan2(y3 - y2, x2 - x3);
        OrientedPoint centerPoint = new OrientedPoint();

        boolean result = intersectLines(m1x, m1y, m1orientation + 1.5707964f,
                m2x, m2y, m2orientation + 1.5707964f,
                centerPoint);
        // If intersectLines reports the bisectors as parallel, false is returned and circle is not
        // modified.
        if (result) {
            circle.setCenterX(centerPoint.getX());
            circle.setCenterY(centerPoint.getY());
            circle.setRadius(distanceXY(centerPoint.getX(), centerPoint.getY(), x1, y1));
        }
        return result;
    }

    //**********************************************************
    // ARC FUNCTIONS
    //**********************************************************

    /**
     * arcs often demand a circle representation.  this function fills out a
     * circle object with the appropriate values.
     *
     * @param arc arc that we take circle parameters from
     * @param circle container object - can be modified in the process
     */
    public static void arcToCircle(Arc arc, Circle circle) {
        float c = arc.getCurvature();

        // Near-zero curvature is treated as straight: a radius of -1 marks that no circle exists
        // and the center is not written.
        if (FloatMath.abs(c) < 0.0001f) {
            circle.setRadius(-1f);
            return;
        }

        // A circumscribed circle held by the arc takes precedence over one derived from curvature.
        Circle cc = arc.getCircumscribedCircle();
        if (cc != null) {
            circle.setCenterX(cc.getCenterX());
            circle.setCenterY(cc.getCenterY());
            circle.setRadius(cc.getRadius());
            return;
        }

        float x1 = arc.getX();
        float y1 = arc.getY();
        float t = arc.getTheta();

        // The signed radius 1/c puts the center on the side given by the curvature sign; its
        // absolute value is stored afterwards. Example: position (0, 0), theta 0 and curvature 0.5
        // give center (0, -2) and radius 2; curvature -0.5 gives center (0, 2).
        circle.setRadius(1 / c);
        circle.setCenterX(x1 - circle.getRadius() * FloatMath.sin(t));
        circle.setCenterY(y1 - circle.getRadius() * FloatMath.cos(t));

        // when the curvature is negative, the circle still should
        // have a positive radius
        circle.setRadius(FloatMath.abs(circle.getRadius()));
    }

    /**
     * returns two lines which describe the endpoints of an arc with the
     * tangents provided
     *
     * @param arc the Arc from which we take the initial values
     * @param arc1 container object for one of the arc endpoints
     * @param arc2 container object for another of the arc endpoints
     */
    public static void arcEndpoints(Arc arc, OrientedPoint arc1, OrientedPoint arc2) {
        float c = arc.getCurvature();
        float l = arc.getLength();
        float t = arc.getTheta();
        float x = arc.getX();
        float y = arc.getY();

        Circle circle = new Circle(0f, 0f, 0f);
        arcToCircle(arc, circle);

        // CASE: non-straight line
        if (FloatMath.abs(c) > 0.0001f) {
            // The arc's position is its midpoint and part is half the turned angle. Example:
            // curvature 0.5 and length 2 put the endpoints at theta plus and minus 0.5.
            float part = c * l / 2;
            // cr stays signed to match the signed offset arcToCircle used, so an endpoint theta
            // equal to the arc's theta maps back to the arc's position.
            float cr = 1 / c;

            arc1.setTheta(t + part);
            arc2.setTheta(t - part);
            arc1.setX(circle.getCenterX() + cr * FloatMath.sin(arc1.getTheta()));
            arc1.setY(circle.getCenterY() + cr * FloatMath.cos(arc1.getTheta()));
            arc2.setX(circle.getCenterX() + cr * FloatMath.sin(arc2.getTheta()));
            arc2.setY(circle.getCenterY() + cr * FloatMath.cos(arc2.getTheta()));
            if (GeometryDataObject.flag == 0)
                return;
        }

        // CASE: straight line
        float cost = FloatMath.cos(t);
        float sint = FloatMath.sin(t);
        // Straight case: the endpoints lie half the length either way along (cos t, -sin t), with
        // y flipped.
        float ps = l / 2;
        float dx = ps * cost;
        float dy = ps * sint;
        arc1.setX(x + dx);
        arc1.setY(y - dy);
        arc1.setTheta(t);
        arc2.setX(x - dx);
        arc2.setY(y + dy);
        arc2.setTheta(t);
    }

    /**
     * find the closest point to a point on an arc
     * @param arc arc from which to pick a point
     * @param loc point out of which an arc point is chosen
     * @param target point which contains the closest point on the arc
     */
    public static void closestPointOnArc(Arc arc, Locatable loc, OrientedPoint target) {

        // CASE: zero curvature
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            LSegment eqLine = new LSegment(arc.getX(), arc.getY(), arc.getTheta(), arc.getLength());
            projectOntoSegment(eqLine, loc, target);
            target.setTheta(halfTurnAngle(target.getTheta(), arc.getTheta()));
            return;
        }

        // CASE: non-zero curvature
        OrientedPoint arcEnd1 = new OrientedPoint();
        OrientedPoint arcEnd2 = new OrientedPoint();
        arcEndpoints(arc, arcEnd1, arcEnd2);

        Circle circle = new Circle(0f, 0f, 0f);
        arcToCircle(arc, circle);

        if (isAngleWithinArc(arc, loc, circle, arcEnd1, arcEnd2, 0f)) {
            // arcEnd1 is reused to receive the circle point, so its endpoint value is lost here.
            // The tangent angle is brought within PI/2 of the arc's theta, treating orientation as
            // undirected.
            float ua = halfTurnAngle(closestPointOnCircle(circle, loc, arcEnd1), arc.getTheta());
            target.setX(arcEnd1.getX());
            target.setY(arcEnd1.getY());
            target.setTheta(ua);
        }
        else {
            // Squared distances give the same order without square roots; on a tie arcEnd2 is
            // chosen.
            if (squaredDistanceXY(loc.getX(), loc.getY(), arcEnd1.getX(), arcEnd1.getY()) <
                squaredDistanceXY(loc.getX(), loc.getY(), arcEnd2.getX(), arcEnd2.getY())) {
                target.setX(arcEnd1.getX());
                target.setY(arcEnd1.getY());
                target.setTheta(halfTurnAngle(arcEnd1.getTheta(), arc.getTheta()));
                if (GeometryDataObject.flag == 0)
                    return;
            }

            target.setX(arcEnd2.getX());
            target.setY(arcEnd2.getY());
            target.setTheta(halfTurnAngle(arcEnd2.getTheta(), arc.getTheta()));
        }
    }

    /**
     * determines whether the angle from the center of the circle to an
     * intersection point falls within the start and end angles of the
     * arc.
     * @param arc arc to be tested
     * @param loc location whose angle will be tested relative to the circle center
     * @param circle circle on which the angle will be measured
     * @param arc1 first endpoint of the arc
     * @param arc2 second endpoint of the arc
     * @param epsilon tolerance added at the ends of the arc
     * @return boolean
     */
    public static boolean isAngleWithinArc(Arc arc, Locatable loc, Circle circle, OrientedPoint arc1, OrientedPoint arc2, float epsilon) {
        if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
            // Straight case: the offset of loc along the line direction (cos t, -sin t) is
            // compared with half the length plus epsilon.
            return (FloatMath.abs((loc.getX() - arc.getX()) * FloatMath.cos(arc.getTheta()) +
                    (arc.getY() - loc.getY()) * FloatMath.sin(arc.getTheta())) < (arc.getLength()/2 + epsilon));
        }

        // compute angle from circle center to the point of interest
        float deltaX = loc.getX() - circle.getCenterX();
        float deltaY = circle.getCenterY() - loc.getY();
        // Adding plus or minus PI/2 by the sign of the direction turns the center angle into the
        // tangent angle, and nearestAngleRec brings it within PI of the midpoint of the endpoint
        // angles so the range test below does not wrap.
        float tAngle = nearestAngleRec(FloatMath.atan2(deltaY, deltaX) + 1.5707964f * FloatMath.sign(arc.getDirection()), (arc1.getTheta() + arc2.getTheta()) / 2, 0);
        // epsilon is a length along the arc; multiplying by |curvature| turns it into an angle.
        // Example: epsilon 0.5 and curvature 0.2 widen each end by 0.1 radians.
        float e = epsilon * FloatMath.abs(arc.getCurvature());

        // The endpoint angles can come in either order; both bounds are strict.
        if (arc1.getTheta() < arc2.getTheta()) {
            if ((tAngle > (arc1.getTheta() - e)) &&
                (tAngle < (arc2.getTheta() + e)))
                return true;
            else
                return false;
        }
        else {
            if ((tAngle < (arc1.getTheta() + e)) &&
                (tAngle > (arc2.getTheta() - e)))
                return true;
            else
                return false;
        }
    }

    //**********************************************************
    // BOUNDING BOX FUNCTIONS
    //**********************************************************

    /**
     * nifty little dink to see if both points lie in a box defined by the
     * four floats
     */
    public static boolean bothPointsInBox(float ll, float lt, float lr, float lb, float x1, float y1, float x2, float y2) {
        // Edges are inclusive and top is the smaller y, since y grows downward. With ll > lr or lt
        // > lb no point is inside.
        if ((x1 >= ll) && (x1 <= lr) && (y1 >= lt) && (y1 <= lb) &&
            (x2 >= ll) && (x2 <= lr) && (y2 >= lt) && (y2 <= lb))
            return true;
        else
            return false;
    }

    /**
     * determines if a point is within a box given by its four edges
     * @param ll left edge of the box
     * @param lt top edge of the box
     * @param lr right edge of the box
     * @param lb bottom edge of the box
     * @param x x coordinate to test for in the box
     * @param y y coordinate to test for in the box
     * @return boolean
     */
    public static boolean isPointInBox(float ll, float lt, float lr, float lb, float x, float y) {
        if ((x >= ll) && (x <= lr) && (y >= lt) && (y <= lb))
            return true;
        else
            return false;
    }

    /**
     * Given a vector of items which have a bounding box, find the bounding
     * box that bounds all of those geometry.
     * @param vec vector containing BoundsHolder
     * @return the bounding box holding the containing box of those in the vector
     * @see BoundsHolder
     */
    public static BoundingBoxDelegate boundingBoxOf(DList vec) {
        Enumeration elements = vec.elements();
        // An empty list, or one with no BoundsHolder, returns null; other objects are skipped.
        BoundingBoxDelegate boundingBox = null;

        // the first bounds holder found starts the box
        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof BoundsHolder) {
                // The first BoundsHolder seeds a new box, which is then grown in place.
                boundingBox = new BoundingBoxDelegate((BoundsHolder) obj);
                break;
            }
        }

        if (boundingBox == null)
            return null;

        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof BoundsHolder)
                expandBox(boundingBox, boundingBox, (BoundsHolder) obj);
        }

        return boundingBox;
    }

    /**
     * blank may be the same object as old, as boundingBoxOf passes it. The smaller red and green
     * and the larger blue and alpha are kept.
     */
    public static void expandBox(BoundsHolder blank, BoundsHolder old, BoundsHolder inc) {
        blank.setLeft(FloatMath.min(old.red(), inc.red()));
        blank.setTop(FloatMath.min(old.green(), inc.green()));
        blank.setRight(FloatMath.max(old.blue(), inc.blue()));
        blank.setBottom(FloatMath.max(old.alpha(), inc.alpha()));
    }

    /**
     * Intersects two bounding boxes, i.e. finds the intersection of the two boxes
     */
    public static BoundingBoxDelegate intersectBoxes(BoundsHolder box1, BoundsHolder box2) {
        float width1 = box1.blue() - box1.red();
        float height1 = box1.alpha() - box1.green();
        float width2 = box2.blue() - box2.red();
        float height2 = box2.alpha() - box2.green();
        float maxleft = FloatMath.max(box1.red(), box2.red());
        // red + width gives back blue up to rounding. Boxes that only touch count as overlapping
        // with zero size, since only a negative extent is rejected. Example: (0, 0, 10, 10) and
        // (5, 8, 20, 30) as red, green, blue, alpha give (5, 8, 10, 10).
        float minright = FloatMath.min(box1.red() + width1, box2.red() + width2);
        float maxtop = FloatMath.max(box1.green(), box2.green());
        float minbottom = FloatMath.min(box1.green() + height1, box2.green() + height2);

        if ((minright-maxleft)<0 || (minbottom - maxtop)<0)
            return null;
        else
            return new BoundingBoxDelegate(maxleft, maxtop, minright, minbottom);
    }

    /**
     * Intersects two bounding boxes, i.e. determines whether there is any intersection between the two boxes
     */
    public static boolean boxesOverlap(BoundsHolder box1, BoundsHolder box2) {
        float width1 = box1.blue() - box1.red();
        float height1 = box1.alpha() - box1.green();
        float width2 = box2.blue() - box2.red();
        float height2 = box2.alpha() - box2.green();
        float maxleft = FloatMath.max(box1.red(), box2.red());
        float minright = FloatMath.min(box1.red() + width1, box2.red() + width2);
        float maxtop = FloatMath.max(box1.green(), box2.green());
        float minbottom = FloatMath.min(box1.green() + height1, box2.green() + height2);

        // Touching edges count as overlap.
        if ((minright-maxleft)<0 || (minbottom - maxtop)<0)
            return false;
        else
            return true;
    }

    /**
     * Intersects a bounding box with a rectangle, i.e. determines whether there is any intersection
     * @param box bounding box in question
     * @param left left of the rectangle
     * @param top  top of the rectangle
     * @param right right of the rectangle
     * @param bottom bottom of the rectangle
     */
    public static boolean boxOverlapsRect(BoundsHolder box, float left, float top, float right, float bottom) {
        float width = box.blue() - box.red();
        float height = box.alpha() - box.green();
        float recwidth = right - left;
        float recheight = bottom - top;
        float maxleft = FloatMath.max(box.red(), left);
        float minright = FloatMath.min(box.red() + width, left + recwidth);
        float maxtop = FloatMath.max(box.green(), top);
        float minbottom = FloatMath.min(box.green() + height, top + recheight);

        if ((minright-maxleft)<0 || (minbottom - maxtop)<0)
            return false;
        else
            return true;
    }

    /**
     * @return the area of a bounding box
     * @param box box for which area is measured
     * @return float
     */
    public static float boxArea(BoundsHolder box) {
        return (box.blue() - box.red()) * (box.alpha() - box.green());
    }

    /**
     * @param fat poses the pose of a fat line-set
     * @param thin pose of a thinner line-set which may be contained within
     * the fatter pose
     * @param scale current scaleFactor - delta smear on the boundary
     * @return boolean
     */
    public static boolean poseContainsPoints(Pose fat, Pose thin, float scale) {
        Point tempPoint = new Point();
        // The same tolerance, scaled by thin's width, widens both axes.
        float topSmear = thin.getScaledLength() * scale;

        // An empty point list returns true.
        Enumeration e = fat.getPoints().elements();
        while (e.hasMoreElements()) {
            Point point = (Point) e.nextElement();
            // The cast throws ClassCastException if thin is not an OrientedPoint.
            toLocalFrame((OrientedPoint) thin, point, tempPoint);

            // Subtracting the smear is the same as allowing |x| up to length/2 plus the smear.
            // Example: width 2 and scale 0.5 give a smear of 1, so with length 10 a local x of 5.8
            // passes and 6.2 fails.
            float lrSmear = FloatMath.abs(tempPoint.getX()) - topSmear;
            if (lrSmear > thin.getLength() / 2)
                return false;

            float tbSmear = FloatMath.abs(tempPoint.getY()) - topSmear;
            if (tbSmear > thin.getScaledLength() / 2)
                return false;
        }
        return true;
    }

    /**
     * traverses a vector of artifacts and passes the offset (dX, dY) to every
     * CurveSink among them.
     */
    public static void broadcastOffset(float dX, float dY, DList artifacts) {
        Enumeration e = artifacts.elements();
        while (e.hasMoreElements()) {
            Object curve = e.nextElement();
            // Only CurveSink elements receive the offset; other elements are skipped.
            if (curve instanceof CurveSink)
                ((CurveSink) curve).addPoint(dX, dY);
        }
    }
}
